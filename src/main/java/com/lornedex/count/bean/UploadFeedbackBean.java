/*
 * Carries the fields of one feedback submission on top of those inherited from QuestionBean. These
 * are the request parameters c and t, AppId, AppKey and Sign, the user's name and session, the
 * category id and the address to send to. All members are plain getters and setters with no
 * checks, so any field may be null until it is set.
 */
package com.lornedex.count.bean;

/**
 * 提交留言请求参数
 */
public class UploadFeedbackBean extends QuestionBean {

	private static final long serialVersionUID = 1L;
	private String c;
	private String AppId;
	private String AppKey;
	private String Sign;
	private String t;
	private String userName;
	private String sessionId;
	private String comment_type_id;// 问题分类
	/**
	 * Kept on the bean with the other request fields, so the object alone describes both the
	 * request and where it goes.
	 */
	private String serviceUrl;

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String AppId) {
		this.AppId = AppId;
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String AppKey) {
		this.AppKey = AppKey;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String Sign) {
		this.Sign = Sign;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getComment_type_id() {
		return comment_type_id;
	}

	public void setComment_type_id(String comment_type_id) {
		this.comment_type_id = comment_type_id;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
