/*
 * Carries the parameters for one page of the player's question list: the shared c, t, u, s, AppId
 * and Sign fields, plus the paging fields and the service URL.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 我的问题列表请求参数
 */
public class RequestMyQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String c;
	private String AppId;
	private String Sign;
	private String t;
	private String u;
	private String s;
	/**
	 * Both paging values are Strings, so a page size of 10 is passed as "10"; no range is checked
	 * here.
	 */
	private String ps;// 每页条数
	private String pn;// 页码
	/**
	 * Spelled serviceUrl like the other feedback beans.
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

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
