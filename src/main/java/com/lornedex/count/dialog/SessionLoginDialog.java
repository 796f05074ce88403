/*
 * Restores the most recently used saved login session when the dialog is created, and reports the
 * outcome by opening another dialog. onCreate loads the "LoginInfo" preferences. initInfo picks
 * the account whose stored login time is largest, sessionLogin builds and signs a CountBean, and
 * loadSessionLoginData sends it on an AsyncTask. On success the reply's fields are written back to
 * "LoginInfo" and either the bind-phone or the login-success dialog opens. Requests that return
 * nothing are retried, then the welcome dialog opens; the bean, retry count and account type live
 * in fields so a delayed retry reuses them.
 */
package com.lornedex.count.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ErrorCodeUtils;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.SharePreUtil;
import com.lornedex.count.utils.ToastShow;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SessionLoginDialog extends ProgressDialog {
	
	private Context context;
	
	String szUserId;
	/**
	 * Stored login times for the temporary, phone and email accounts. A missing key reads as 0, so
	 * an account with no stored time loses to any account with a positive time in initInfo.
	 */
	long tmpTime;
	String tmpsessionId;
	String tmp_user_name;

	long phoneTime;
	String phonesessionId;
	String phone_user_name;

	long emailTime;
	String emailsessionId;
	String email_user_name;
	SharedPreferences loginShared;
	SharedPreferences propertiesInfo;
	String AppId;
	String AppKey;
	String uuId;
	/**
	 * The last signed request, kept so that a delayed retry resends the same bean.
	 */
	CountBean mcb;
	/**
	 * Counts null results for this dialog instance. It starts at 0 and is never reset, so at most
	 * three requests are sent.
	 */
	int retries;
	/**
	 * Holds "tmp" for the temporary account and "user" otherwise; it decides which phone-binding
	 * flag is read from the reply.
	 */
	String type;
	/**
	 * Holds 0 for temporary, 1 for phone and 2 for email; after success it sets the phoneLogin and
	 * emailLogin flags.
	 */
	Integer account_type;
	
	public SessionLoginDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public SessionLoginDialog(Context context, int theme){
		super(context,theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(getContext(), "R.layout.session_dialog"));
		// The preferences must be loaded before initInfo, which reads them and starts the request
		// at once.
		loginShared = getContext().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		initInfo();
		
	}
	
	private void initInfo(){
		szUserId = loginShared.getString("UserId", "");
		tmpsessionId = loginShared.getString("tmpsessionid", null);
		tmp_user_name = loginShared.getString("tmp_user_name", "");
		phonesessionId = loginShared.getString("phonesessionid", null);
		phone_user_name = loginShared.getString("phone_user_name", "");
		emailsessionId = loginShared.getString("emailsessionid", null);
		email_user_name = loginShared.getString("email_user_name", "");
		tmpTime = loginShared.getLong("tmpCurrentTime", 0);
		phoneTime = loginShared.getLong("phoneCurrentTime", 0);
		emailTime = loginShared.getLong("emailCurrentTime", 0);
		propertiesInfo = getContext().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey,"");
		uuId = propertiesInfo.getString(ConstUtils.Uuid,"");

		// 使用最近一次登录的账号
		if(tmpTime > phoneTime && tmpTime > emailTime){
			// A branch runs only when its time is strictly greater than both others. With a tie,
			// for example all three times at 0, no request starts and the dialog stays open,
			// because back presses are ignored.
			type = "tmp";
			account_type = 0;
			sessionLogin(tmpsessionId, tmp_user_name);
		}else if(phoneTime > tmpTime && phoneTime > emailTime){
			type = "user";
			account_type = 1;
			sessionLogin(phonesessionId, phone_user_name);
		}else if(emailTime > tmpTime && emailTime > phoneTime){
			type = "user";
			account_type = 2;
			sessionLogin(emailsessionId, email_user_name);
		}
		
	}
	
	/**
	 * 进入游戏
	 * @param sessionId
	 * @param user_name
	 */
	private void sessionLogin(String sessionId, String user_name){
		// 0 临时账号 1手机登录 2邮箱登录
		CountBean mCountBean = new CountBean();
		// The command sent is "login2" with T set to "2".
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setS(sessionId);
		mCountBean.setU(user_name);
		mCountBean.setT("2");
		mCountBean.setUuid(uuId);
		
		// The signature input joins AppId, AppKey, the literal "login", T, the user name, the
		// session id and the uuid with no separators, in this order. Changing the order or the
		// literal changes the hash.
		String szSign =	mCountBean.getAppId()
		               +mCountBean.getAppKey()
		               +"login"
		               +mCountBean.getT()
		               +mCountBean.getU()
		               +mCountBean.getS()
		               +mCountBean.getUuid();
		
		try {
			// md5Hex turns the UTF-8 bytes into a 32-character lowercase hex digest.
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		// This is stored after the sign is set, so a retry resends a complete bean.
		mcb = mCountBean;
		loadSessionLoginData(mCountBean);
		
	}
	
private void loadSessionLoginData(final CountBean bean) {
		
		AsyncTask<Void, Void, List<FeedbackInfoBean>> task =
				new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
					private DataService service;
					private List<FeedbackInfoBean> templeDatas;
					@Override
					protected List<FeedbackInfoBean> doInBackground(Void... params) {
						try {
							service = new DataServiceImpl();
							// Any exception leaves templeDatas null, which onPostExecute treats as
							// a failed request.
							templeDatas = service.loadNearbyListData(bean ,ConstUtils.LOGIN_SESSIONID);
							
							Log.d("dev_user", "快速游戏");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return templeDatas;
					}
					
					@Override
					protected void onPreExecute() {
						if(context != null) {
							ProgressDialogUtil.showProgressDialog(context);
						}
						super.onPreExecute();
					}
					
					@Override
					protected void onPostExecute(List<FeedbackInfoBean> result) {
						SharePreUtil.setOnPauseTag(true, context);
						if(context != null) {
							ProgressDialogUtil.dismissProgressDialog();
						}
						super.onPostExecute(result);
						if(result == null) {
							ToastShow.MakeTextAndShow(context,"稍后重试！" , Toast.LENGTH_LONG);
							// 请求失败后 1.5 秒重试，不阻塞主线程；三次都失败则回到登录选择
							if (++retries < 3) {
								// The Handler is built in onPostExecute on the main thread, so the
								// retry starts a fresh AsyncTask from there. After the first and
								// second null results it retries; the third closes this dialog and
								// opens the welcome dialog.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										loadSessionLoginData(mcb);
									}
								}, 1000 * 3 / 2);
							} else {
								dismiss();
								DialogUtil.openWelcomDialog(context);
							}
						}else {
							//此处应判断登录成功与否
							if (result.get(0).getStatus().equals("1")) {
								
									// Status "1" marks an error reply. Only the expired-session
									// message closes this dialog; other errors leave it showing
									// with no retry.
									String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
									Log.e("LoginFragment", msg);
									ToastShow.MakeTextAndShow(context,msg, Toast.LENGTH_SHORT);
									if(msg.equals("SessionId过期")){
										dismiss();
										DialogUtil.openWelcomDialog(context);
										
									}
							
							}else {
								// Only the first entry of the reply is read, and its fields
								// overwrite the stored login record.
								SharedPreferences.Editor editor = loginShared.edit();
								editor.putString("sessionid", result.get(0).getSessionid());
								editor.putString("pwd", bean.getP());
								editor.putString("uin", result.get(0).getUin());
								editor.putString("email_status", result.get(0).getEmail_status());
								editor.putString("tel_status", result.get(0).getTel_status());
								editor.putString("user_name", result.get(0).getUser_name());
								editor.putString("mt", result.get(0).getMt());
								editor.putInt("verify_realname", result.get(0).getVerify_realname());
								editor.putInt("rnclose", result.get(0).getRnclose());
								editor.putInt("telclose", result.get(0).getTelclose());
								editor.putInt("guesttelclose", result.get(0).getGuesttelclose());
								editor.putInt("show_switch", result.get(0).getShow_switch());
								
							// account_type 0, the temporary account, falls to the last branch and
							// clears both flags.
							if(account_type == 1){
								editor.putBoolean("phoneLogin", true);
								editor.putBoolean("emailLogin", false);
							}else if(account_type == 2){
								editor.putBoolean("phoneLogin", false);
								editor.putBoolean("emailLogin", true);
							}else{
								editor.putBoolean("phoneLogin", false);
								editor.putBoolean("emailLogin", false);
							}
							
								// commit writes synchronously, so the values are stored before the
								// next dialog opens.
								editor.commit();
								result.get(0).getVerify_realname();
								int isTelforce = 0;// 判断是否绑定手机是否强制
								// 临时账号 返回的字段不一样
								if (!TextUtils.isEmpty(type) && type.equals("tmp")) {
									// Temporary accounts carry the forcing flag in guesttelforce,
									// others in telforce. A value of 1 opens phone binding instead
									// of the success dialog.
									isTelforce = result.get(0).getGuesttelforce();
								}else {
									isTelforce = result.get(0).getTelforce();
								}
								if (isTelforce == 1) {// 是绑定
									 DialogUtil.openBindPhoneDialog(context);
									 dismiss();
								}else {// 不是绑定
									 DialogUtil.openLoginSuccessDialog(context);
									 ToastShow.MakeTextAndShow(context,"登录成功", Toast.LENGTH_SHORT);
									 dismiss();
								}
						}
						}				
					}
				};
		
		task.execute();
	}
	
	/**
	 * Left empty so the back key cannot close the dialog, whether the login is pending or an error
	 * has left it open.
	 */
	@Override  
	public void onBackPressed() {	
    }  

        
}
