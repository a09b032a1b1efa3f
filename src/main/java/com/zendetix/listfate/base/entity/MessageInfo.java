/*
 * Holds one message as nine strings. The class does not implement Serializable. Nothing here
 * parses speak_time or is_read, so they keep whatever text was set.
 */
package com.zendetix.listfate.base.entity;

public class MessageInfo {

	private String id;
	private String uid;
	private String channel;
	private String content;
	private String speak_time;
	private String is_read;
	private String sex;
	private String speaker_role;
	private String name;

	/**
	 * Leaves every field null, for filling through the setters.
	 */
	public MessageInfo() {
	}

	/** speaker_role "0" is the user's own message (MessageAdapter draws it on the send side). */
	public MessageInfo(String speaker_role, String content, String name, String sex) {
		// This constructor fills only speaker_role, content, name and sex. It leaves id, uid,
		// channel, speak_time and is_read null, so code that reads those on a locally built
		// message gets null.
		this.speaker_role = speaker_role;
		this.content = content;
		this.name = name;
		this.sex = sex;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returned exactly as set; no time format is applied.
	 */
	public String getSpeak_time() {
		return speak_time;
	}

	public void setSpeak_time(String speak_time) {
		this.speak_time = speak_time;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSpeaker_role() {
		return speaker_role;
	}

	public void setSpeaker_role(String speaker_role) {
		this.speaker_role = speaker_role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
