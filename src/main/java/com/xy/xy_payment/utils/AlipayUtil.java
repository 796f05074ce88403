/*
 * Builds the Alipay order string from an AliOrderInfo. Each field is written as key="value", and
 * the fields are joined with &.
 */
package com.xy.xy_payment.utils;

/**
 * 支付宝订单工具
 */
public class AlipayUtil {

	/**
	 * 生成订单信息: key="value" 以 & 连接, 第二个参数为 out_trade_no
	 */
	public static String getNewOrderInfo(AliOrderInfo info) {
		// Values are appended raw and wrapped in quotes. A null getter result becomes the text
		// null inside the quotes, because StringBuilder.append of a null String writes "null".
		StringBuilder sb = new StringBuilder();
		// 签约合作者身份ID
		sb.append("partner=\"").append(info.getPartner()).append("\"");
		// 商户网站唯一订单号
		sb.append("&out_trade_no=\"").append(System.currentTimeMillis()).append("\"");
		// 签约卖家支付宝账号
		sb.append("&seller_id=\"").append(info.getSeller_id()).append("\"");
		// 商品名称
		sb.append("&subject=\"").append(info.getSubject()).append("\"");
		// 商品详情
		sb.append("&body=\"").append(info.getSubject()).append("\"");
		// 商品金额
		sb.append("&total_fee=\"").append(info.getTotal_fee()).append("\"");
		// 服务接口名称, 固定值
		sb.append("&service=\"mobile.securitypay.pay\"");
		// 支付类型, 固定值
		sb.append("&payment_type=\"1\"");
		// 参数编码, 固定值
		sb.append("&_input_charset=\"utf-8\"");
		// The result has nine pairs in a fixed order: partner, out_trade_no (the current
		// millisecond clock reading), seller_id, subject, body (the subject again), total_fee and
		// three constant pairs.
		return sb.toString();
	}
}
