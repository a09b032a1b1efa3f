package com.zendetix.listfate.base.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of one post: twelve strings (tid, authorid, is_top, name, sex, xingzuo,
 * time, pinglun, zan, is_zan, content and is_jubao) plus urls, a list of strings. Flags and counts
 * stay text, so a caller compares them as strings or parses them.
 */
public class FriendCircleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tid;
	private String authorid;
	private String is_top;
	private String name;
	private String sex;
	private String xingzuo;
	private String time;
	private String pinglun;
	private String zan;
	private String is_zan;
	private String content;
	/**
	 * The type matches ImagePagerActivity's image_urls extra, so getUrls can go to that screen
	 * without conversion. ArrayList is itself Serializable, so the whole post serializes.
	 */
	private ArrayList<String> urls;
	private String is_jubao;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getXingzuo() {
		return xingzuo;
	}

	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getIs_zan() {
		return is_zan;
	}

	public void setIs_zan(String is_zan) {
		this.is_zan = is_zan;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	/**
	 * Stores the list by reference, not a copy, so later changes to the caller's list show through
	 * getUrls.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public String getIs_jubao() {
		return is_jubao;
	}

	public void setIs_jubao(String is_jubao) {
		this.is_jubao = is_jubao;
	}
}
