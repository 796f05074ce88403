/*
 * Carries the parameters for loading one question's detail, with plain accessors and no checks. It
 * uses the shared c, t, u, s, AppId and Sign fields, the question id cid and the service URL.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 问题详情请求参数
 */
public class RequestFeedbackDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String c;
	private String AppId;
	private String Sign;
	private String t;
	private String u;
	private String s;
	private String cid;// 问题id
	/**
	 * Spelled serviceUrl, so its accessors are getServiceUrl and setServiceUrl, unlike the beans
	 * that use serviceURL.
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

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
