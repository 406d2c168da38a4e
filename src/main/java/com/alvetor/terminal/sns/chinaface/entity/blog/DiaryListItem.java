/*
 * Holds one row of a diary list: the writer's name and head picture, the entry's id, subject, time
 * and picture, on top of Item's uid and status; numbers start at zero and strings at null until
 * set.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class DiaryListItem extends Item {

	private String username;
	private String headpic;
	private long blogid;
	private String subject;
	private long dateline;
	private String pic;
	/**
	 * An int flag kept apart from pic; setting one does not change the other.
	 */
	private int picflag;
	private String message;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public long getBlogid() {
		return blogid;
	}

	public void setBlogid(long blogid) {
		this.blogid = blogid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPicflag() {
		return picflag;
	}

	public void setPicflag(int picflag) {
		this.picflag = picflag;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
