/*
 * Carries the game-info request parameters. UserSDK.loadGameInfo fills all five fields and sets
 * Sign to the MD5 hex of AppId, AppKey and c joined in that order, such as "1001taptapgame".
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 获取游戏信息请求参数
 */
public class RequestGameinfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String AppId;
	private String AppKey;
	private String c;
	/**
	 * Not derived here; it stays null until set.
	 */
	private String Sign;
	private String serviceURL;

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

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getSign() {
		return Sign;
	}

	public void setSign(String Sign) {
		this.Sign = Sign;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

}
