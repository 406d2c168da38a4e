/*
 * Holds one notice as a plain bean on top of Item's uid and status: its type, two ids, note text,
 * author and time; fields read zero or null until set.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class NoticeItem extends Item {

	/**
	 * A free-form String; nothing in this class checks it against any fixed set of values.
	 */
	private String type;
	private long id;
	private long cid;
	/**
	 * Kept apart from the status inherited from Item; setting one leaves the other unchanged.
	 */
	private int newstatus;
	private String note;
	private long authorid;
	private String author;
	private long dateline;
	private String headpic;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setNewstatus(int newstatus) {
		this.newstatus = newstatus;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getAuthorid() {
		return authorid;
	}

	public void setAuthorid(long authorid) {
		this.authorid = authorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
}
