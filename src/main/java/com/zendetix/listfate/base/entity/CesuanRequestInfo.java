/*
 * Holds the eight strings a caller fills in: sex, calendar, is_leapmonth, a name, and the birth
 * year, month, day and time as separate fields. Every field has a getter and a setter that pass
 * the value through unchanged. The class does not implement Serializable, so it cannot travel as a
 * Serializable extra.
 */
package com.zendetix.listfate.base.entity;

public class CesuanRequestInfo {

	private String sex;
	private String calendar;
	private String is_leapmonth;
	/**
	 * The year, month, day and time stay as text, and nothing here checks them or joins them into
	 * a date.
	 */
	private String bir_year;
	private String bir_month;
	private String bir_day;
	private String bir_time;
	private String name;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getBir_year() {
		return bir_year;
	}

	public void setBir_year(String bir_year) {
		this.bir_year = bir_year;
	}

	public String getBir_month() {
		return bir_month;
	}

	public void setBir_month(String bir_month) {
		this.bir_month = bir_month;
	}

	public String getBir_day() {
		return bir_day;
	}

	public void setBir_day(String bir_day) {
		this.bir_day = bir_day;
	}

	public String getBir_time() {
		return bir_time;
	}

	public void setBir_time(String bir_time) {
		this.bir_time = bir_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
