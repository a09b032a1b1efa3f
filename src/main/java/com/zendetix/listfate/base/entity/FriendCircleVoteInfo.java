/*
 * Holds nine strings: id, tid, to_id, to_nick_name, form_id, form_nick_name, from_sex, subject and
 * dateline. Every field has a getter and a setter that pass the value through unchanged. The class
 * does not implement Serializable.
 */
package com.zendetix.listfate.base.entity;

public class FriendCircleVoteInfo {

	private String id;
	private String tid;
	private String to_id;
	private String to_nick_name;
	/**
	 * form_id and form_nick_name are spelled with "form", while from_sex uses "from". The accessor
	 * names follow each field, so both getForm_id and getFrom_sex exist.
	 */
	private String form_id;
	private String form_nick_name;
	private String from_sex;
	private String subject;
	private String dateline;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTo_id() {
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTo_nick_name() {
		return to_nick_name;
	}

	public void setTo_nick_name(String to_nick_name) {
		this.to_nick_name = to_nick_name;
	}

	public String getForm_id() {
		return form_id;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
	}

	public String getForm_nick_name() {
		return form_nick_name;
	}

	public void setForm_nick_name(String form_nick_name) {
		this.form_nick_name = form_nick_name;
	}

	public String getFrom_sex() {
		return from_sex;
	}

	public void setFrom_sex(String from_sex) {
		this.from_sex = from_sex;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
}
