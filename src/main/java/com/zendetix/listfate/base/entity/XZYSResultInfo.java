package com.zendetix.listfate.base.entity;

import java.io.Serializable;

/**
 * Serializable item of seven strings: cid, id, tid, title, create_time, img_url and content. cid,
 * id and tid have setters only. The other four have both accessors, and every setter stores its
 * argument unchanged.
 */
public class XZYSResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cid;
	private String id;
	private String tid;
	private String title;
	private String create_time;
	private String img_url;
	private String content;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the text that was set; no date parsing happens here.
	 */
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
