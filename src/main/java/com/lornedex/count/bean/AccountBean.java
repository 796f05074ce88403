/*
 * Holds one saved account as a serializable value: user name, display name, type and session id,
 * plus an id that can only be set.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 本地保存的账号
 */
public class AccountBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String userName;
	private String showName;// 显示名称
	/**
	 * AccountAdapter picks the phone and mail icons for "phone" and "email"; any other value gets
	 * the generic icon.
	 */
	private String type;// tmp、phone或email
	private String sessionId;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
