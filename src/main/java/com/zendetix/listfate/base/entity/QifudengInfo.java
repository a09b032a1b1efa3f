/*
 * Exposes id, content, light_start and light_end through getters only; no constructor or method
 * here assigns them.
 */
package com.zendetix.listfate.base.entity;

public class QifudengInfo {

	private String id;
	private String content;
	private String light_start;
	private String light_end;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getLight_start() {
		return light_start;
	}

	public String getLight_end() {
		return light_end;
	}
}
