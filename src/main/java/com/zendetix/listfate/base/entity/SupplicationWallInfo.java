/*
 * Holds one wall entry: fourteen strings (id, type, authorid, userName, nick_name, sex, address,
 * context, light_id, is_delete, dateline, is_anonymity, is_benediction and benediction_count) and
 * two string lists, urls and benediction. The class does not implement Serializable. Flags and
 * counts stay text.
 */
package com.zendetix.listfate.base.entity;

import java.util.ArrayList;

public class SupplicationWallInfo {

	private String id;
	private String type;
	private String authorid;
	private String userName;
	private String nick_name;
	private String sex;
	private String address;
	private String context;
	private String light_id;
	private String is_delete;
	private String dateline;
	/**
	 * A string flag only. This class still returns nick_name and sex whatever it holds, so any
	 * hiding has to happen where the entry is shown.
	 */
	private String is_anonymity;
	/**
	 * Both lists are stored and returned by reference, so a change made through a list returned by
	 * a getter changes this object.
	 */
	private ArrayList<String> urls;
	private String is_benediction;
	/**
	 * Kept apart from the benediction list. Nothing here keeps it equal to that list's size, so
	 * code that adds to the list must update the count itself.
	 */
	private String benediction_count;
	private ArrayList<String> benediction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getLight_id() {
		return light_id;
	}

	public void setLight_id(String light_id) {
		this.light_id = light_id;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getIs_anonymity() {
		return is_anonymity;
	}

	public void setIs_anonymity(String is_anonymity) {
		this.is_anonymity = is_anonymity;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public String getIs_benediction() {
		return is_benediction;
	}

	public void setIs_benediction(String is_benediction) {
		this.is_benediction = is_benediction;
	}

	public String getBenediction_count() {
		return benediction_count;
	}

	public void setBenediction_count(String benediction_count) {
		this.benediction_count = benediction_count;
	}

	public ArrayList<String> getBenediction() {
		return benediction;
	}

	public void setBenediction(ArrayList<String> benediction) {
		this.benediction = benediction;
	}
}
