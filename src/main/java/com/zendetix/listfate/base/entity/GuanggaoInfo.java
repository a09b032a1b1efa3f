/*
 * Holds a title, img and url as strings, filled either through the three-argument constructor or
 * through the setters.
 */
package com.zendetix.listfate.base.entity;

public class GuanggaoInfo {

	private String title;
	private String img;
	private String url;

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public GuanggaoInfo() {
	}

	public GuanggaoInfo(String title, String img, String url) {
		this.title = title;
		this.img = img;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
