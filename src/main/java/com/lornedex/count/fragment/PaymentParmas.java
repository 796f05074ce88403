/*
 * Serializable bag of order fields that is passed to PaymentFragment as an Intent extra and copied
 * into the order-id request. Every value is a string.
 */
package com.lornedex.count.fragment;

import java.io.Serializable;

public class PaymentParmas implements Serializable{

	private static final long serialVersionUID = 1L;
	private String gon;
	private String gid;
	private String gin;
	private String gc;
	/**
	 * Order amount; PaymentFragment parses it as a decimal, so it must be a numeric string.
	 */
	private String om;
	private String nt;
	private String burl;
	public String getGon() {
		return gon;
	}
	public void setGon(String gon) {
		this.gon = gon;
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
	public String getGc() {
		return gc;
	}
	public void setGc(String gc) {
		this.gc = gc;
	}
	public String getOm() {
		return om;
	}
	public void setOm(String om) {
		this.om = om;
	}
	public String getNt() {
		return nt;
	}
	public void setNt(String nt) {
		this.nt = nt;
	}
	public String getBurl() {
		return burl;
	}
	public void setBurl(String burl) {
		this.burl = burl;
	}
	
	
}
