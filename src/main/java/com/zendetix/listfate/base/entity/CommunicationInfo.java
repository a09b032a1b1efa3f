/*
 * Holds seven strings: id, form_id, to_id, dateline, is_read, sex and nick_name. Nothing is
 * parsed, so dateline and is_read keep whatever text was set. The class does not implement
 * Serializable.
 */
package com.zendetix.listfate.base.entity;

public class CommunicationInfo {

	private String id;
	/**
	 * Spelled form_id, as its accessors are: getForm_id and setForm_id.
	 */
	private String form_id;
	private String to_id;
	private String dateline;
	private String is_read;
	private String sex;
	private String nick_name;

	public void setId(String id) {
		this.id = id;
	}

	public String getForm_id() {
		return form_id;
	}

	public void setForm_id(String form_id) {
		this.form_id = form_id;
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

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
