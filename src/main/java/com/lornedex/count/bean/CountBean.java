/*
 * One serializable parameter object shared by login, registration, binding, real-name and the
 * other account requests. Each caller fills only the fields its request uses, and the rest stay
 * null, or false for needSetPwd. All accessors store and return values unchanged, so work such as
 * hashing the password or joining the area code and number happens in the caller.
 */
package com.lornedex.count.bean;

import java.io.Serializable;

/**
 * 账号请求参数(登录、注册、绑定、实名等共用)
 */
public class CountBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String c;// 命令
	private String AppId;
	private String AppKey;
	private String Sign;// 签名
	private String t;// 子命令
	private String u;// 用户名
	private String s;// sessionid
	private String uuid;// 设备标识
	private String mt;
	private String p;// 密码或手机号(区号+号码)
	private String op;// 旧密码
	private String np;// 新密码
	private String phone;// 只有类型10、13读取，没有调用方设置它
	private String code;// 验证码
	private String pack;
	private String ac;// 区号
	private String st;// 验证码用途
	private String email;// 邮箱
	private String pwd;// 密码(md5)
	private String idcard;// 身份证号
	private String realname;// 真实姓名
	private String serviceUrl;// 服务器地址
	private boolean needSetPwd;// 为true时不发送旧密码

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

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String AppKey) {
		this.AppKey = AppKey;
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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMt() {
		return mt;
	}

	public void setMt(String mt) {
		this.mt = mt;
	}

	public String getP() {
		return p;
	}

	/**
	 * The area code is held separately in ac and this setter does not combine them, so the caller
	 * builds the full value for p.
	 */
	public void setP(String p) {
		this.p = p;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getNp() {
		return np;
	}

	public void setNp(String np) {
		this.np = np;
	}

	public String getPhone() {
		return phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * Stored as given; no MD5 is applied here, so pass the already hashed value.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * The request target is kept with the parameters; the name uses Url, unlike the serviceURL of
	 * the payment and game-info beans.
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * A primitive, so it is false until setNeedSetPwd(true) is called.
	 */
	public boolean isNeedSetPwd() {
		return needSetPwd;
	}

	public void setNeedSetPwd(boolean needSetPwd) {
		this.needSetPwd = needSetPwd;
	}

}
