/*
 * Carries one diary entry's fields on top of Item's uid and status; of its own fields only html
 * has a getter.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class DiaryItem extends Item {

	private long blogid;
	private String subject;
	private long classid;
	private int viewnum;
	private int replynum;
	private int tracenum;
	/**
	 * CalenderHelp.getFormattedDateline turns a dateline given in seconds into display text,
	 * multiplying by 1000 first.
	 */
	private long dateline;
	private String pic;
	private int picflag;
	private int noreply;
	private int friend;
	/**
	 * Held as a long, not a String, so whatever the setter is given is a number, and an unset
	 * value reads as zero.
	 */
	private long password;
	private String tag;
	private String message;
	private String postip;
	private long topicid;
	private String html;

	public void setBlogid(long blogid) {
		this.blogid = blogid;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setClassid(long classid) {
		this.classid = classid;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public void setTracenum(int tracenum) {
		this.tracenum = tracenum;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPicflag(int picflag) {
		this.picflag = picflag;
	}

	public void setNoreply(int noreply) {
		this.noreply = noreply;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public void setPassword(long password) {
		this.password = password;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPostip(String postip) {
		this.postip = postip;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	/**
	 * Returns the html string exactly as last set, or null before setHtml is called; nothing here
	 * builds it from subject or message.
	 */
	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
