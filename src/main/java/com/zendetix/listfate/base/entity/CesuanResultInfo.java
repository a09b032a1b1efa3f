/*
 * Carries one stored result: the person's realname, sex, birthday, birthdayTime, calendar and
 * is_leapmonth; the order fields need_pay, price, product_sn, productName and order_time; a
 * question with its answer; and a list of LanMuInfo sections. Serializing it also serializes each
 * LanMuInfo in that list, which LanMuInfo supports.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Saved with FinalDb (a column per simple field, id is its key); content is not a column,
 * sqlContent keeps the JSON text of it.
 */
public class CesuanResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no getter or setter in this class, so it stays 0 until something assigns the field
	 * directly.
	 */
	private int id;
	private String realname;
	private String sex;
	private String birthday;
	private String birthdayTime;
	private String calendar;
	private String is_leapmonth;
	/**
	 * need_pay and price are strings. Nothing here parses them, so a caller has to convert them
	 * before it tests or adds them.
	 */
	private String need_pay;
	private String price;
	private String product_sn;
	private String productName;
	private String order_time;
	private String question;
	private String answer;
	/**
	 * sqlContent and content describe the same sections, but this class does not keep them in
	 * step. Setting one leaves the other unchanged, so code that changes content must also refresh
	 * sqlContent before a save.
	 */
	private String sqlContent;
	private List<LanMuInfo> content;

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthdayTime() {
		return birthdayTime;
	}

	public void setBirthdayTime(String birthdayTime) {
		this.birthdayTime = birthdayTime;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getIs_leapmonth() {
		return is_leapmonth;
	}

	public void setIs_leapmonth(String is_leapmonth) {
		this.is_leapmonth = is_leapmonth;
	}

	public String getNeed_pay() {
		return need_pay;
	}

	public void setNeed_pay(String need_pay) {
		this.need_pay = need_pay;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProduct_sn() {
		return product_sn;
	}

	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getSqlContent() {
		return sqlContent;
	}

	public void setSqlContent(String sqlContent) {
		this.sqlContent = sqlContent;
	}

	public List<LanMuInfo> getContent() {
		return content;
	}

	/**
	 * Stores the list by reference, so changes the caller makes to it later show through
	 * getContent.
	 */
	public void setContent(List<LanMuInfo> content) {
		this.content = content;
	}
}
