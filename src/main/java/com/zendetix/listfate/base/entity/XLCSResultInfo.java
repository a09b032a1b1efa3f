package com.zendetix.listfate.base.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable item holding id, cid, title, question, img_url, create_time and a detail list of
 * AnswerInfo. XLCSResultAdapter shows its title in each row. Serializing it also serializes every
 * AnswerInfo in detail.
 */
public class XLCSResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String cid;
	private String title;
	private String question;
	private String img_url;
	private String create_time;
	private List<AnswerInfo> detail;

	public void setId(String id) {
		this.id = id;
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

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public List<AnswerInfo> getDetail() {
		return detail;
	}

	/**
	 * Stores the list by reference, so a null list stays null and later changes to the caller's
	 * list show through getDetail.
	 */
	public void setDetail(List<AnswerInfo> detail) {
		this.detail = detail;
	}
}
