/*
 * Holds the fields of one Alipay order; AlipayUtil.getNewOrderInfo reads partner, seller_id,
 * subject and total_fee from it to build the order string.
 */
package com.xy.xy_payment.utils;

/**
 * 支付宝订单信息
 */
public class AliOrderInfo {

	private String mPrivate;
	private String partner;
	private String seller_id;
	private String subject;
	/**
	 * Kept as a String and copied into the order string unchanged, so its format is whatever the
	 * caller sets.
	 */
	private String total_fee;

	public void setmPrivate(String mPrivate) {
		this.mPrivate = mPrivate;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
}
