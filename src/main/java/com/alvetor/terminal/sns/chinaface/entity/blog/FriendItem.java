/*
 * Wraps a message and a list of Friend beans on top of Item's uid and status; Friend is a nested
 * static class, so it can be created without a FriendItem, and it does not extend Item, so each
 * friend carries no uid or status of its own.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import java.util.List;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class FriendItem extends Item {

	private String msg;
	/**
	 * Stays null until setList runs; FriendItem itself offers no getter for it.
	 */
	private List<Friend> list;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, so adding to or removing from that list
	 * later changes what this item holds.
	 */
	public void setList(List<Friend> list) {
		this.list = list;
	}

	/**
	 * Plain bean for one friend entry; its int and long fields default to zero and its strings to
	 * null, so a field the sender never set cannot be told apart from a zero or missing value.
	 */
	public static class Friend {

		private String headpic;
		private long fuid;
		private int groupid;
		private String username;
		private String name;
		private String loginname;
		private int friendnum;
		private int viewnum;
		private int notenum;
		private long dateline;
		private long updatetime;
		private int attachsize;
		private int addfriend;
		private int mood;
		private String note;
		private String spacenote;
		private int sex;
		private int gid;
		private String group;
		private int isfriend;

		public String getHeadpic() {
			return headpic;
		}

		public void setHeadpic(String headpic) {
			this.headpic = headpic;
		}

		public long getFuid() {
			return fuid;
		}

		public void setFuid(long fuid) {
			this.fuid = fuid;
		}

		public void setGroupid(int groupid) {
			this.groupid = groupid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLoginname() {
			return loginname;
		}

		public void setLoginname(String loginname) {
			this.loginname = loginname;
		}

		public void setFriendnum(int friendnum) {
			this.friendnum = friendnum;
		}

		public void setViewnum(int viewnum) {
			this.viewnum = viewnum;
		}

		public void setNotenum(int notenum) {
			this.notenum = notenum;
		}

		public long getDateline() {
			return dateline;
		}

		public void setDateline(long dateline) {
			this.dateline = dateline;
		}

		public void setUpdatetime(long updatetime) {
			this.updatetime = updatetime;
		}

		public void setAttachsize(int attachsize) {
			this.attachsize = attachsize;
		}

		public void setAddfriend(int addfriend) {
			this.addfriend = addfriend;
		}

		public void setMood(int mood) {
			this.mood = mood;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getSpacenote() {
			return spacenote;
		}

		public void setSpacenote(String spacenote) {
			this.spacenote = spacenote;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public void setGid(int gid) {
			this.gid = gid;
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public void setIsfriend(int isfriend) {
			this.isfriend = isfriend;
		}
	}
}
