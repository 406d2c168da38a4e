package com.alvetor.terminal.sns.chinaface.entity;

import java.io.Serializable;

/**
 * Base of every entity the handlers put into their lists: the uid it belongs to and the status of
 * the reply it came in.
 */
public class Item implements Serializable {

	/**
	 * Fixed, so a stored item stays readable as long as its fields change only in compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 for uid and 0 for status until a handler sets them.
	 */
	private long uid;
	private int status;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
