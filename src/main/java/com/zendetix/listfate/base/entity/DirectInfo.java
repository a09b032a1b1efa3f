/*
 * Serializable holder of seven strings: lid, from_id, to_id, dateline, context, nick_name and sex.
 * Each field has a getter and a setter that store and return the value unchanged. Because it is
 * Serializable, an instance can be put into an Intent or Bundle as a Serializable extra.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class DirectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lid;
	private String from_id;
	private String to_id;
	/**
	 * Kept as text; any ordering or date formatting is left to the caller.
	 */
	private String dateline;
	private String context;
	private String nick_name;
	private String sex;

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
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
}
