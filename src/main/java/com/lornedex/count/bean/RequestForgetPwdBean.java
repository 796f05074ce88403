/*
 * Carries the parameters for password recovery: AppId and AppKey, the shared c, t, u and Sign
 * fields, email e, phone p and the service URL. Its accessors only store and return values.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 找回密码请求参数
 */
public class RequestForgetPwdBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String AppId;
	private String AppKey;
	private String c;
	private String t;
	private String u;
	private String e;// 邮箱
	private String p;// 手机号
	/**
	 * Sign is a plain value here; nothing in this class computes it.
	 */
	private String Sign;
	/**
	 * Spelled serviceURL like the game-info and payment beans, so the accessors are getServiceURL
	 * and setServiceURL.
	 */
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

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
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
