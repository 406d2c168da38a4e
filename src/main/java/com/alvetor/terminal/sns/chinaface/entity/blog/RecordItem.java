/*
 * Holds one record entry's counts, ids, author name, text, mood, picture, grade and a target user
 * name and id, on top of Item's uid and status, as plain accessors.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class RecordItem extends Item {

	private int count;
	/**
	 * doid is an int while id, upid and touserid are longs, so a doid value past the int range
	 * cannot be held here.
	 */
	private int doid;
	private String username;
	private long dateline;
	private String message;
	private int mood;
	private String headpic;
	private int replynum;
	private long id;
	private long upid;
	private int grade;
	/**
	 * tousername and touserid are set separately; nothing here keeps the name and the id
	 * consistent with each other.
	 */
	private String tousername;
	private long touserid;

	public void setCount(int count) {
		this.count = count;
	}

	public int getDoid() {
		return doid;
	}

	public void setDoid(int doid) {
		this.doid = doid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUpid(long upid) {
		this.upid = upid;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setTousername(String tousername) {
		this.tousername = tousername;
	}

	public long getTouserid() {
		return touserid;
	}

	public void setTouserid(long touserid) {
		this.touserid = touserid;
	}
}
