/*
 * Serializable holder of four strings: pid, gid, gval and content. XLCSResultInfo keeps a list of
 * these as its detail, so AnswerInfo has to stay Serializable for its parent to serialize.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class AnswerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String gid;
	private String gval;
	private String content;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGval() {
		return gval;
	}

	public void setGval(String gval) {
		this.gval = gval;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
