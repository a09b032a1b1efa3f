/*
 * Serializable record of twelve strings: order_id, order_sn, order_type, product_id, product_name,
 * price, status, order_time, real_name, sex, bir and bir_time. order_id, product_name, price,
 * order_time, sex and bir_time can be read back. The other six have setters only.
 */
package com.zendetix.listfate.base.entity;

import java.io.Serializable;

public class RecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String order_sn;
	private String order_type;
	private String product_id;
	private String product_name;
	/**
	 * Kept as text; nothing here parses it, so formatting and arithmetic are left to the caller.
	 */
	private String price;
	private String status;
	private String order_time;
	private String real_name;
	private String sex;
	/**
	 * bir and bir_time are separate fields, and setting one leaves the other unchanged.
	 */
	private String bir;
	private String bir_time;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBir(String bir) {
		this.bir = bir;
	}

	public String getBir_time() {
		return bir_time;
	}

	public void setBir_time(String bir_time) {
		this.bir_time = bir_time;
	}
}
