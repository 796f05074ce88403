/*
 * Carries the parameters for requesting an order number and is the largest payment request bean.
 * It holds AppId, AppKey, c, s, t, u and Sign as in the other requests, the payment method, the
 * fields burl, gc, gid, gin, gon, nt, om, pack, pm and st, and the service URL. Every accessor
 * only stores and returns its value, so all encoding, checking and signing happen in the caller.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 获取订单号请求参数
 */
public class RequestOrderIdBean implements Serializable {

	/**
	 * Fixed at 1 for the serialized form.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fields from AppId to u follow the alphabetical order of their names; Sign and serviceURL
	 * come after them.
	 */
	private String AppId;
	private String AppKey;
	private String burl;
	private String c;
	private String gc;
	private String gid;
	private String gin;
	private String gon;
	private String method;// 支付方式
	private String nt;
	private String om;
	private String pack;
	private String pm;
	private String s;
	private String st;
	private String t;
	private String u;
	/**
	 * Held as given; nothing in this class derives it from the other fields.
	 */
	private String Sign;
	/**
	 * Spelled serviceURL, so the accessors are getServiceURL and setServiceURL.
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

	public String getBurl() {
		return burl;
	}

	public void setBurl(String burl) {
		this.burl = burl;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getGc() {
		return gc;
	}

	public void setGc(String gc) {
		this.gc = gc;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGin() {
		return gin;
	}

	public void setGin(String gin) {
		this.gin = gin;
	}

	public String getGon() {
		return gon;
	}

	public void setGon(String gon) {
		this.gon = gon;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
	}

	public String getOm() {
		return om;
	}

	public void setOm(String om) {
		this.om = om;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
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
