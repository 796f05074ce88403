/*
 * Holds only compile-time constants. Static final primitives and strings are copied into the
 * classes that use them, so changing a value requires rebuilding those classes.
 */
package com.lornedex.count.utils;

/**
 * 常量：请求类型 (DataServiceImpl.ParamMapFactory / FeedBackInfoFactory 的编号)、
 * SharedPreferences 文件名与键、Intent 附加数据的键。
 */
public class ConstUtils {

	// 请求类型
	public static final int GET_SYSTEM_ACCOUNT = 1;
	/**
	 * Request numbers are switch keys and must differ from one another, except where two names
	 * share one request, as the pair at 17 does.
	 */
	public static final int REGISTER_USERNAME_ACCOUNT = 2;
	public static final int LOGIN_UERNAME_ACCOUNT = 4;
	public static final int CHANGE_PASSWORD = 7;
	public static final int UNBOUND_EMAIL = 16;
	public static final int UNBOUND_CELLPHONE = 17;
	/** 解绑验证码 (c=member, t, u, s)：与 UNBOUND_CELLPHONE 发送同样的字段。 */
	public static final int UNBOUND_CELLPHONE_BY_CELLPHONE = 17;
	public static final int LOGIN_QUICK_ACCOUNT = 11111111;
	public static final int LOGIN_REQUEST_PHONE_SMS = 11111112;
	public static final int Register_REQUEST_PHONE_SMS = 11111113;
	public static final int LOGIN_REQUEST_PHONE = 11111114;
	public static final int REQUEST_EMAIL_SMS = 11111115;
	public static final int REGISTER_EMAIL_SMS = 11111116;
	public static final int BIND_PHONE_SMS = 11111117;
	public static final int LOGIN_EMAIL = 11111118;
	public static final int LOGIN_SESSIONID = 11111119;
	public static final int CANCEL_SESSIONID = 11111120;
	public static final int FIND_PHONE_PWD = 11111121;
	public static final int FIND_EMAIL_PWD = 11111122;
	public static final int LOGIN_REQUEST_PHONE_PWD = 11111123;
	public static final int BIND_EMAIL = 11111124;
	public static final int REGISTER_EMAIL_IS = 11111125;
	public static final int REGISTER_PHONE_IS = 11111126;
	public static final int REGISTER_AREA_CODE = 11111127;

	// "LoginInfo" 中的键
	public static final String sessionid = "sessionid";
	/**
	 * Fallback key that GameWrapper.current reads for the user name. That method uses the literal
	 * string, so both places must change together.
	 */
	public static final String UserId = "UserId";

	// 配置文件名及其中的键
	public static final String PropertiesInfo = "PropertiesInfo";
	public static final String AppId = "AppId";
	public static final String AppKey = "AppKey";
	public static final String Uuid = "Uuid";
	public static final String ScreenFlag = "ScreenFlag";
	public static final String NetMod = "NetMod";
	/** 服务器地址 (host:port)，GameServiceImpl 拼成 "http://" + Mod + "/index.php"。 */
	public static final String Mod = "Mod";
	public static final String GAME_NAME = "game_name";
	public static final String GAME_APPID = "game_appid";
	public static final String HOME_URL = "home_url";
	public static final String BBS = "bbs";

	// 服务器地址 (不带协议和路径)
	public static final String TestURL = "127.0.0.1:8080";
	/**
	 * Host only, without a scheme or port, unlike TestURL.
	 */
	public static final String BaseURL = "127.0.0.1";

	// 请求参数的值
	public static final String C_FeedBack = "comment";
	public static final String T_FeedBack = "1";
	public static final String pack = "3";

	// Intent 附加数据的键
	public static final String FLAG_BOOLEAN = "flag_boolean";
	/**
	 * Keys for Intent extras; the sender and the receiver must use the same constant.
	 */
	public static final String ACTION_BEAN = "action_bean";
	public static final String PAYMENT_RESULT = "payment_result";
}
