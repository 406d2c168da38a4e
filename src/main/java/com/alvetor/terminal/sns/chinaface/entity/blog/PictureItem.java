/*
 * Holds one picture's ids, names, file data and counters on top of Item's uid and status;
 * ImageHelp reads picid to name the picture's cache file and pic as the address it downloads from.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class PictureItem extends Item {

	/**
	 * ImageHelp.getCacheFile uses String.valueOf of this value as the cache file name, so two
	 * items with the same picid share one cached file, and an item whose picid was never set maps
	 * to the file named 0.
	 */
	private long picid;
	private long topicid;
	private long hot;
	private String username;
	private String filePath;
	private String postip;
	private long albumid;
	private long dateline;
	private String filename;
	private String title;
	private String type;
	/**
	 * Passed unchanged to HttpRequestHandler.getPicStream by ImageHelp.saveImageCache; when that
	 * returns null the save throws an IOException naming this value.
	 */
	private String pic;
	private String size;
	private int thumb;
	private int remote;
	private int magicframe;
	private long replynum;

	public long getPicid() {
		return picid;
	}

	public void setPicid(long picid) {
		this.picid = picid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public void setHot(long hot) {
		this.hot = hot;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPostip(String postip) {
		this.postip = postip;
	}

	public long getAlbumid() {
		return albumid;
	}

	public void setAlbumid(long albumid) {
		this.albumid = albumid;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setThumb(int thumb) {
		this.thumb = thumb;
	}

	public void setRemote(int remote) {
		this.remote = remote;
	}

	public void setMagicframe(int magicframe) {
		this.magicframe = magicframe;
	}

	public void setReplynum(long replynum) {
		this.replynum = replynum;
	}
}
