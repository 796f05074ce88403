package com.lornedex.count.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornedex.count.bean.CommitFeedBackBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.MyQuestionBean;
import com.lornedex.count.bean.RequestFeedbackDetailBean;
import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.RequestLocalPayment;
import com.lornedex.count.bean.RequestMyQuestionBean;
import com.lornedex.count.bean.RequestOrderIdBean;
import com.lornedex.count.bean.RequestPaymentMoney;
import com.lornedex.count.bean.ResponseFeedBackDetailBean;
import com.lornedex.count.bean.UploadFeedbackBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.utils.ConstUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

/**
 * DataServiceImpl's parsers on real replies of the account server stand-in, one request of each
 * parser family, with the server address taken from the Mod setting as the SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServiceImplTest {

	private AccountServer server;
	private String url;
	private final DataServiceImpl service = new DataServiceImpl();

	@Before
	public void startServer() {
		server = AccountServer.start();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE).edit()
				.putString(ConstUtils.Mod, server.hostPort()).commit();
		url = GameWrapper.getServiceURL(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private CountBean bean(String c, String t) {
		CountBean bean = new CountBean();
		bean.setC(c);
		bean.setT(t);
		bean.setAppId("1");
		bean.setUuid("device-1");
		bean.setServiceUrl(url);
		return bean;
	}

	private FeedbackInfoBean quickLogin() throws Exception {
		CountBean quick = bean("login2", "1");
		quick.setPack(ConstUtils.pack);
		return service.loadNearbyListData(quick, ConstUtils.LOGIN_QUICK_ACCOUNT).get(0);
	}

	@Test
	public void userNameRegisterAndLoginType4() throws Exception {
		CountBean regist = bean("regist", null);
		regist.setMt("2");
		regist.setU("player");
		regist.setP("secret1");
		FeedbackInfoBean registered = service.loadNearbyListData(regist, ConstUtils.REGISTER_USERNAME_ACCOUNT).get(0);
		assertEquals("0", registered.getStatus());
		assertEquals("1", registered.getTel_status());
		assertEquals("1", service.loadNearbyListData(regist, ConstUtils.REGISTER_USERNAME_ACCOUNT).get(0).getStatus());

		CountBean login = bean("login", "1");
		login.setMt("2");
		login.setU("player");
		login.setP("wrong");
		FeedbackInfoBean refused = service.loadNearbyListData(login, ConstUtils.LOGIN_UERNAME_ACCOUNT).get(0);
		assertEquals("1", refused.getStatus());
		assertEquals("10001", refused.getError_code());
		login.setP("secret1");
		FeedbackInfoBean ok = service.loadNearbyListData(login, ConstUtils.LOGIN_UERNAME_ACCOUNT).get(0);
		assertEquals("0", ok.getStatus());
		assertTrue(ok.getSessionid().length() > 0);
		assertEquals("1", ok.getEmail_status());
		assertEquals(0, ok.getVerify_realname());
	}

	@Test
	public void quickLoginThenPhoneCodeRegisterAndBalance() throws Exception {
		FeedbackInfoBean guest = quickLogin();
		assertEquals("0", guest.getStatus());
		assertEquals("1", guest.getMt());
		assertEquals(1, guest.getTelclose());
		assertEquals(guest.getUser_name(), quickLogin().getUser_name());

		CountBean sms = bean("login2", "6");
		sms.setP("8613800000000");
		sms.setAc("86");
		sms.setSt("1");
		assertEquals(1, service.loadNearbyListData(sms, ConstUtils.LOGIN_REQUEST_PHONE_SMS).get(0).getNeed_create());
		CountBean register = bean("login2", "9");
		register.setP("8613800000000");
		register.setAc("86");
		register.setPack(ConstUtils.pack);
		register.setCode("x");
		assertEquals("10003", service.loadNearbyListData(register, ConstUtils.Register_REQUEST_PHONE_SMS).get(0).getError_code());
		register.setCode(server.code("8613800000000"));
		FeedbackInfoBean phone = service.loadNearbyListData(register, ConstUtils.Register_REQUEST_PHONE_SMS).get(0);
		assertEquals("0", phone.getStatus());
		assertEquals("2", phone.getTel_status());
		assertEquals("8613800000000", phone.getTel_number());
		assertEquals(86, phone.getArea_code());
		assertEquals("3", phone.getMt());

		// Balance: login t=2 through the inline-map overload and requestMoney.
		CountBean session = bean("login", "2");
		session.setU(phone.getUser_name());
		session.setS(phone.getSessionid());
		assertEquals("0", service.loadNearbyListData(session).get(0).getStatus());
		session.setS(null);
		assertEquals("10004", service.loadNearbyListData(session).get(0).getError_code());
		RequestPaymentMoney money = new RequestPaymentMoney();
		money.setC("login");
		money.setT("2");
		money.setU(phone.getUser_name());
		money.setS(phone.getSessionid());
		money.setServiceURL(url);
		assertEquals("0.00", service.requestMoney(money));
	}

	@Test
	public void areaCodesGameInfoAndRealName() throws Exception {
		List<String> areas = service.loadAreaCodeListData(bean("config", "1"), ConstUtils.REGISTER_AREA_CODE);
		assertTrue(areas.contains("中国#86"));
		assertTrue(areas.contains("香港#852"));

		RequestGameinfoBean game = new RequestGameinfoBean();
		game.setC("game");
		game.setAppId("1");
		game.setServiceURL(url);
		assertEquals("http://" + server.hostPort() + "/home", service.loadGameInfo(game).getHomeurl());

		FeedbackInfoBean guest = quickLogin();
		CountBean realname = bean("member", "13");
		realname.setU(guest.getUser_name());
		realname.setS(guest.getSessionid());
		realname.setRealname("张三");
		realname.setIdcard("110105194912310021");
		assertEquals("30034", service.activeBind(realname));
		realname.setIdcard("11010519491231002X");
		assertEquals("0", service.activeBind(realname));
		assertEquals("30023", service.activeBind(realname));
	}

	@Test
	public void feedbackQuestionListDetailReplyAndClose() throws Exception {
		assertEquals("1", service.loFeedBackType(ConstUtils.C_FeedBack, "1", null, ConstUtils.T_FeedBack, url)
				.get(0).getComment_type_id());

		FeedbackInfoBean guest = quickLogin();
		UploadFeedbackBean question = new UploadFeedbackBean();
		question.setC(ConstUtils.C_FeedBack);
		question.setT("2");
		question.setUserName(guest.getUser_name());
		question.setSessionId(guest.getSessionid());
		question.setComment_type_id("2");
		question.setQuestionTitleEt("无法登录");
		question.setQuestionDescriptionEt("说明");
		question.setServiceUrl(url);
		assertEquals("0", service.CommitQuestion(question));

		RequestMyQuestionBean mine = new RequestMyQuestionBean();
		mine.setC(ConstUtils.C_FeedBack);
		mine.setT("3");
		mine.setU(guest.getUser_name());
		mine.setS(guest.getSessionid());
		mine.setPs("10000");
		mine.setPn("1");
		mine.setServiceUrl(url);
		List<MyQuestionBean> list = service.requestMyQuestion(mine);
		assertEquals(1, list.size());
		assertEquals("无法登录", list.get(0).getSubject());
		String cid = list.get(0).getComment_id();

		CommitFeedBackBean reply = new CommitFeedBackBean();
		reply.setC(ConstUtils.C_FeedBack);
		reply.setT("5");
		reply.setU(guest.getUser_name());
		reply.setS(guest.getSessionid());
		reply.setCid(cid);
		reply.setRec("补充");
		reply.setServiceUrl(url);
		assertEquals("补充", service.uploadReplyerInfo(reply).getNote());

		RequestFeedbackDetailBean detail = new RequestFeedbackDetailBean();
		detail.setC(ConstUtils.C_FeedBack);
		detail.setT("4");
		detail.setU(guest.getUser_name());
		detail.setS(guest.getSessionid());
		detail.setCid(cid);
		detail.setServiceUrl(url);
		ResponseFeedBackDetailBean shown = service.requestMyQuestionDetail(detail);
		assertEquals("说明", shown.getNote());
		assertEquals("补充", shown.getDatas().get(0).getNote());
		detail.setT("6");
		assertEquals("0", service.cancelReplyerPower(detail));
		assertEquals("3", service.requestMyQuestion(mine).get(0).getStatus());
		assertNull(service.uploadReplyerInfo(reply));
	}

	@Test
	public void balancePaymentIsUnpaidUntilATestSetsMoney() throws Exception {
		FeedbackInfoBean guest = quickLogin();
		RequestOrderIdBean order = new RequestOrderIdBean();
		order.setC("order");
		order.setT("1");
		order.setU(guest.getUser_name());
		order.setS(guest.getSessionid());
		order.setOm("6.00");
		order.setPm("0");
		order.setMethod("1");
		order.setServiceURL(url);
		String orderNo = service.requestOrderId(order);
		assertNotNull(orderNo);

		RequestLocalPayment pay = new RequestLocalPayment();
		pay.setC("payment");
		pay.setU(guest.getUser_name());
		pay.setS(guest.getSessionid());
		pay.setO(orderNo);
		pay.setServiceURL(url);
		assertEquals("1", service.requestLocalServicePayment(pay));
		server.setBalance(guest.getUser_name(), 10);
		assertEquals("0", service.requestLocalServicePayment(pay));
		order.setS("unknown");
		assertNull(service.requestOrderId(order));
	}
}
