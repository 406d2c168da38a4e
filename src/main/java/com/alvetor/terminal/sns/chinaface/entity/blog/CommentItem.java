/*
 * Holds one comment as a plain bean on top of Item's uid and status, and orders comments by cid so
 * a list of them can be sorted with Collections.sort; every field starts at zero or null until its
 * setter runs.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

/**
 * Comparison looks at cid alone: two comments with the same cid compare equal even if their other
 * fields differ, and Collections.sort, being stable, keeps such ties in their input order.
 */
public class CommentItem extends Item implements Comparable<CommentItem> {

	private String message;
	private String message1;
	private long cid;
	private long id;
	private String idtype;
	private long authorid;
	private String author;
	private long dateline;
	private long count;
	private String headpic;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage1() {
		return message1;
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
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

	public void setCount(long count) {
		this.count = count;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	/** Orders comments by ascending cid. */
	public int compareTo(CommentItem another) {
		return Long.compare(cid, another.cid);
	}
}
