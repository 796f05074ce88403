/*
 * Declares the remote data operations the rest of the program calls, each taking a request bean
 * (or, for feedback types, plain strings) and returning a parsed bean, a list of beans or strings,
 * or a plain String. Every method can fail with IOException when I/O fails or JSONException when a
 * response cannot be parsed, and leaves handling of both to its caller.
 */
package com.lornedex.count.service;

import com.lornedex.count.bean.CommitFeedBackBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.FeedbackTypeBean;
import com.lornedex.count.bean.MyQuestionBean;
import com.lornedex.count.bean.ReplyerBean;
import com.lornedex.count.bean.RequestFeedbackDetailBean;
import com.lornedex.count.bean.RequestForgetPwdBean;
import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.RequestLocalPayment;
import com.lornedex.count.bean.RequestMyQuestionBean;
import com.lornedex.count.bean.RequestOrderIdBean;
import com.lornedex.count.bean.RequestPaymentMoney;
import com.lornedex.count.bean.ResponseFeedBackDetailBean;
import com.lornedex.count.bean.ResponseGameinfoBean;
import com.lornedex.count.bean.UploadFeedbackBean;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface DataService {
	/**
	 * This is the only operation that takes its inputs as separate strings, including the service
	 * URL, rather than as one request bean.
	 */
	public List<FeedbackTypeBean> loFeedBackType(String c,
			String appId, String sign, String t, String serviceUrl)
			throws IOException, JSONException;

	public String activeBind(CountBean countBean) throws IOException,
			JSONException;

	public List<FeedbackInfoBean> loadNearbyListData(CountBean countBean)
			throws IOException, JSONException;

	/**
	 * This has the same return type as the one-argument form but takes an extra int type argument;
	 * the caller chooses which form to use.
	 */
	public List<FeedbackInfoBean> loadNearbyListData(CountBean countBean,
			int type) throws IOException, JSONException;

	public List<String> loadAreaCodeListData(CountBean countBean, int type)
			throws IOException, JSONException;

	public ReplyerBean uploadReplyerInfo(CommitFeedBackBean commitFeedBackBean)
			throws IOException, JSONException;

	public List<MyQuestionBean> requestMyQuestion(RequestMyQuestionBean mqb)
			throws IOException, JSONException;

	public String CommitQuestion(UploadFeedbackBean uploadFeedbackBean)
			throws IOException, JSONException;

	public ResponseGameinfoBean loadGameInfo(RequestGameinfoBean mgb)
			throws IOException, JSONException;

	public ResponseFeedBackDetailBean requestMyQuestionDetail(
			RequestFeedbackDetailBean mdb) throws IOException, JSONException;

	/**
	 * RequestFeedbackDetailBean is the argument for both this and requestMyQuestionDetail, so a
	 * bean filled in for one can be passed to the other.
	 */
	public String cancelReplyerPower(RequestFeedbackDetailBean mdb)
			throws IOException, JSONException;

	public String requestMoney(RequestPaymentMoney mdb) throws IOException,
			JSONException;

	public String requestLocalServicePayment(RequestLocalPayment mdb)
			throws IOException, JSONException;

	public String requestOrderId(RequestOrderIdBean mdb) throws IOException,
			JSONException;

	public String forgetPwd(RequestForgetPwdBean mdb) throws IOException,
			JSONException;

}
