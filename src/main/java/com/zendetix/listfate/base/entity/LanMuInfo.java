/*
 * Serializable section made of id, show, title and content strings. CesuanResultInfo keeps a list
 * of these, so this class has to stay Serializable for that parent to serialize.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class LanMuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String show;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
