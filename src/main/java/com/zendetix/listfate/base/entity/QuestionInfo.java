/*
 * HttpResultInterface item holding content, add_time, reply and reply_time strings. reply_time has
 * a getter but no setter, so nothing in this class assigns it.
 */
package com.zendetix.listfate.base.entity;

public class QuestionInfo implements HttpResultInterface {

	private String content;
	private String add_time;
	private String reply;
	private String reply_time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReply_time() {
		return reply_time;
	}
}
