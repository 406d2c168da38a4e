/*
 * Holds one person's profile as a plain bean on top of Item's uid and status: names, counters,
 * timestamps, birth and residence details, pictures, notes and a friend flag. Each field is set
 * and read on its own, with no checks or derived values, so every int or long starts at zero and
 * every String at null until its setter runs.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class PersonItem extends Item {

	private String username;
	private int namestatus;
	private String theme;
	private String name;
	private int credit;
	private String domain;
	private int viewnum;
	private int notenum;
	private int friendnum;
	/**
	 * This dateline and the other long time fields below are raw numbers;
	 * CalenderHelp.getFormattedDateline is the formatter shown for such values, and it reads them
	 * as seconds.
	 */
	private long dateline;
	private long updatetime;
	private long lastsearch;
	private long lastpost;
	private long lastlogin;
	/**
	 * avatar is a long while headpic and imgurl are Strings; the three are stored independently
	 * and none is derived from another.
	 */
	private long avatar;
	private String ip;
	private int marry;
	/**
	 * Birth date is kept as three separate ints rather than a Date, so an unset part reads as zero
	 * and nothing here checks that, say, month 2 and day 30 form a real date.
	 */
	private int birthyear;
	private int birthmonth;
	private int birthday;
	private String blood;
	private String birthprovince;
	private String birthcity;
	private String resideprovince;
	private String residecity;
	private String headpic;
	private int sex;
	private String spacenote;
	private int blognum;
	/**
	 * The name albumcoun stands as is; its getter and setter use the same spelling, so renaming
	 * the field alone would not change the accessors.
	 */
	private int albumcoun;
	private String imgurl;
	/**
	 * An int, not a boolean, so any value can be stored; this class gives no meaning to particular
	 * numbers.
	 */
	private int isfriend;
	private String intro;
	private String note;
	private String msg;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNamestatus(int namestatus) {
		this.namestatus = namestatus;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}

	public void setNotenum(int notenum) {
		this.notenum = notenum;
	}

	public int getFriendnum() {
		return friendnum;
	}

	public void setFriendnum(int friendnum) {
		this.friendnum = friendnum;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public void setLastsearch(long lastsearch) {
		this.lastsearch = lastsearch;
	}

	public void setLastpost(long lastpost) {
		this.lastpost = lastpost;
	}

	public void setLastlogin(long lastlogin) {
		this.lastlogin = lastlogin;
	}

	public void setAvatar(long avatar) {
		this.avatar = avatar;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setMarry(int marry) {
		this.marry = marry;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public void setBirthyear(int birthyear) {
		this.birthyear = birthyear;
	}

	public int getBirthmonth() {
		return birthmonth;
	}

	public void setBirthmonth(int birthmonth) {
		this.birthmonth = birthmonth;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public void setBlood(String blood) {
		this.blood = blood;
	}

	public void setBirthprovince(String birthprovince) {
		this.birthprovince = birthprovince;
	}

	public void setBirthcity(String birthcity) {
		this.birthcity = birthcity;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSpacenote() {
		return spacenote;
	}

	public void setSpacenote(String spacenote) {
		this.spacenote = spacenote;
	}

	public int getBlognum() {
		return blognum;
	}

	public void setBlognum(int blognum) {
		this.blognum = blognum;
	}

	public int getAlbumcoun() {
		return albumcoun;
	}

	public void setAlbumcoun(int albumcoun) {
		this.albumcoun = albumcoun;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
