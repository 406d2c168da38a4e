/*
 * Plain data holder for one private-message record, built on Item. Every field is stored and
 * returned through its own setter and getter with no validation or derived values, so unset
 * numbers read as 0 and unset strings as null.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class PrivateMessageItem extends Item {

	private long pmid;
	/**
	 * The sender is kept twice: as a string here and as a number in msgfromid. Nothing in this
	 * class keeps the two in step.
	 */
	private String msgfrom;
	private long msgfromid;
	/**
	 * msgtoid and touid are separate fields with separate setters, and this class does not link
	 * them.
	 */
	private long msgtoid;
	private long touid;
	private String headpic;
	/**
	 * newstatus, delstatus and daterange are plain ints stored exactly as given, with no range
	 * check.
	 */
	private int newstatus;
	private String subject;
	private long dateline;
	private String message;
	private int delstatus;
	private long related;
	private long fromappid;
	private int daterange;
	/**
	 * folder is a free string; no set of allowed values is enforced here.
	 */
	private String folder;

	public long getPmid() {
		return pmid;
	}
	public void setPmid(long pmid) {
		this.pmid = pmid;
	}
	public String getMsgfrom() {
		return msgfrom;
	}
	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}
	public long getMsgfromid() {
		return msgfromid;
	}
	public void setMsgfromid(long msgfromid) {
		this.msgfromid = msgfromid;
	}
	public long getMsgtoid() {
		return msgtoid;
	}
	public void setMsgtoid(long msgtoid) {
		this.msgtoid = msgtoid;
	}
	public int getNewstatus() {
		return newstatus;
	}
	public void setNewstatus(int newstatus) {
		this.newstatus = newstatus;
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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getDelstatus() {
		return delstatus;
	}
	public void setDelstatus(int delstatus) {
		this.delstatus = delstatus;
	}
	public long getRelated() {
		return related;
	}
	public void setRelated(long related) {
		this.related = related;
	}
	public long getFromappid() {
		return fromappid;
	}
	public void setFromappid(long fromappid) {
		this.fromappid = fromappid;
	}
	public int getDaterange() {
		return daterange;
	}
	public void setDaterange(int daterange) {
		this.daterange = daterange;
	}
	public long getTouid() {
		return touid;
	}
	public void setTouid(long touid) {
		this.touid = touid;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
}
