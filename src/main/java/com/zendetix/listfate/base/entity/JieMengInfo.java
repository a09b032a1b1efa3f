/*
 * Serializable HttpResultInterface item holding cid, title, create_time, content and img_url
 * strings. content and img_url have getters but no setters here, and create_time has a setter but
 * no getter.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class JieMengInfo implements HttpResultInterface, Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String title;
	private String create_time;
	private String content;
	private String img_url;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public String getImg_url() {
		return img_url;
	}
}
