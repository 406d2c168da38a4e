/*
 * Plain data holder for one album record, built on Item. Every field is read and written only
 * through its own getter and setter, with no checks or conversion, so unset numbers read as 0 and
 * unset strings as null.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class AlbumItem extends Item {

	private String albumname;
	private String username;
	private long dateline;
	private long updatetime;
	private long picnum;
	private int picflag;
	/**
	 * albumid is stored as given; nothing in this class ties it to the other fields.
	 */
	private long albumid;
	private String pic;

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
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

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public long getPicnum() {
		return picnum;
	}

	public void setPicnum(long picnum) {
		this.picnum = picnum;
	}

	public int getPicflag() {
		return picflag;
	}

	public void setPicflag(int picflag) {
		this.picflag = picflag;
	}

	public long getAlbumid() {
		return albumid;
	}

	public void setAlbumid(long albumid) {
		this.albumid = albumid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
