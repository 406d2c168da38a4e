/*
 * Holds a user's account data on top of Item's uid and status; AppTestSupport.send passes getUid
 * and getMyAuth as the myuid and myauth request parameters, and ImageHelp.uploadImage gives the
 * uid to the upload handler.
 */
package com.alvetor.terminal.sns.chinaface.entity.blog;

import com.alvetor.terminal.sns.chinaface.entity.Item;

public class UserItem extends Item {

	private String myAuth;
	private String msg;
	private String email;
	/**
	 * ischecked and isuseing are ints rather than booleans; this class attaches no meaning to
	 * their values, and they start at zero.
	 */
	private int ischecked;
	private int isuseing;
	private String loginname;
	private String password;
	private String username;

	public String getMyAuth() {
		return myAuth;
	}

	public void setMyAuth(String myAuth) {
		this.myAuth = myAuth;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIschecked() {
		return ischecked;
	}

	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}

	public int getIsuseing() {
		return isuseing;
	}

	public void setIsuseing(int isuseing) {
		this.isuseing = isuseing;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
