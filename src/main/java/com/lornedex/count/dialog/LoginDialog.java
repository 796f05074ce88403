/*
 * Shows a bottom dialog that logs a phone user in with either an SMS code or a password, for a
 * phone number and area code handed in by the caller. The click handler switches between the two
 * tabs, and a 60-second countdown throttles requests for new SMS codes. Each request is built as a
 * CountBean, signed with an MD5 hex digest and sent by an AsyncTask through DataServiceImpl. On
 * success, the session is stored in a DownLoadDao account record and the login preferences, the
 * success dialog opens and this dialog closes; on failure a toast explains why. The type field
 * decides which login the shared "next" button runs.
 */
package com.lornedex.count.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.dialog.db.DownLoadDao;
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

/**
 * Views are looked up by resource name through ResourceHelper rather than through R constants, so
 * the layout must define every id named here; a missing one makes findViewById return null and
 * initLisenter fail.
 */
public class LoginDialog extends BaseBottomDialog implements View.OnClickListener {

	private LinearLayout									ll_sms;
	private LinearLayout 									ll_psw;
	private RelativeLayout									rlBack;
	private ImageView										ivBack;
	private RelativeLayout									rlClose;
	/**
	 * Bound to the view named et_sms; its text is read as the SMS verification code when "next" is
	 * tapped.
	 */
	private EditText										phoneEt;
	private TextView										nextTv;
	private Context											context;
	/**
	 * Bound to the view named et_phone; its text is the password, which is MD5-hashed before it
	 * leaves the dialog.
	 */
	private EditText										pwdEt;
	private TextView										tvPswLoginTip;
	private TextView										tvForgetPsw;
	private TextView										tvLoginPhone;
	private TextView										tvSmsLoginTip;
	private View											vSmsLoginTip;
	private View											vPswLoginTip;
	private FragmentManager									fragmentManager;
	private RelativeLayout									rl_sms_login;
	private RelativeLayout									rl_psw_login;
	private TextView										tvRequestSmsCode;
	/**
	 * Either "sms" or "psw"; the ll_sms and ll_psw tabs switch it, and onClick uses it to choose
	 * between smsLogin and pswLogin.
	 */
	private String											type							= "sms";
	private ImageView										iv_clear;
	private ImageView										iv_clear2;
	/**
	 * Filled from phoneEt on each "next" tap, so smsLogin always sends the trimmed text as it was
	 * at that moment.
	 */
	private String											code 							= "";
	/**
	 * Local number without area code; requests send ac+phone, e.g. ac "86" and phone "13800000000"
	 * give "8613800000000".
	 */
	private String 											phone 							= "";
	private String 											changeType						= "";
	/**
	 * Area code, prefixed to phone in every request and shown after "+" in tvLoginPhone.
	 */
	private String											ac								= "86";
	public interface OnRequesterSelectedListener
	{
		/**
		 * Callback method used to notify the selected requester.
		 * 
		 * @param requester The selected requester
		 */
		void onRequesterSelected(String requester);
	}
	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	/**
	 * Leaves changeType empty, so assignViews opens on the SMS tab and starts the resend countdown
	 * at once.
	 */
	public LoginDialog(Context context,String phone,String ac) {
		super( context,ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.phone = phone;
		this.ac = ac;

	}

	/**
	 * Passing changeType "forget" makes assignViews open on the password tab with the
	 * forget-password link shown and no countdown.
	 */
	public LoginDialog(Context context,String phone,String changeType,String ac) {
		super( context,ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.phone = phone;
		this.changeType =  changeType;
		this.ac =  ac;

	}

	@Override
	protected int setLayoutResourceID() {
		// The layout is resolved by name at runtime, as every view and colour in this dialog is.
		return ResourceHelper.getIdentifier(getContext(), "R.layout.login_pager_fragment");
	}

	/**
	 * Binds every view, fills in the number being logged in, wires listeners, then picks the
	 * starting tab from changeType.
	 */
	@Override
	public void assignViews() {
		ll_sms = (LinearLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_sms"));
		ll_psw = (LinearLayout)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.ll_psw"));
		rlBack = (RelativeLayout)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
		ivBack = (ImageView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = (RelativeLayout)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
		phoneEt = (EditText)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.et_sms"));
		pwdEt = (EditText)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
		nextTv = (TextView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
		tvForgetPsw = (TextView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.tv_forget_psw"));
		tvLoginPhone = (TextView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone"));
		tvSmsLoginTip = (TextView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_login_tip"));
		tvPswLoginTip = (TextView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.tv_psw_login_tip"));
		vSmsLoginTip = findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.v_sms_login_tip"));
		vPswLoginTip = findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.v_psw_login_tip"));
		rl_sms_login = (RelativeLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_sms_login"));
		rl_psw_login = (RelativeLayout)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.rl_psw_login"));
		tvRequestSmsCode = (TextView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_request_sms_code"));
		iv_clear = (ImageView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		iv_clear2 = (ImageView)findViewById( ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2"));
		// Uses the constructor's ac and phone, e.g. "+86 13800000000" after the fixed prefix.
		tvLoginPhone.setText("即将登录手机号: +"+ac+" "+phone);
		initLisenter();
		// Same styling as a tap on ll_psw: password tab highlighted, SMS panel hidden, type set to
		// "psw".
		if(!TextUtils.isEmpty(changeType)&&changeType.equals("forget")) {
			tvSmsLoginTip.setTextColor(context.getResources().getColor(ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			vSmsLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			tvPswLoginTip.setTextColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			vPswLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			tvForgetPsw.setVisibility(View.VISIBLE);
			rl_sms_login.setVisibility(View.GONE);
			rl_psw_login.setVisibility(View.VISIBLE);
			type = "psw";
		}else {
			// Starts at once on the SMS tab, so the request-code button is locked for the first 60
			// seconds after the dialog opens.
			timerCount (60000, 1000);

		}
	}
	/**
	 * Routes every clickable view to onClick and adds watchers that show a clear icon only while
	 * its field has text.
	 */
	private void initLisenter (){
		ll_sms.setOnClickListener(this);
		ll_psw.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		tvForgetPsw.setOnClickListener(this);
		tvLoginPhone.setOnClickListener(this);
		vSmsLoginTip.setOnClickListener(this);
		vPswLoginTip.setOnClickListener(this);
		tvRequestSmsCode.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		iv_clear2.setOnClickListener(this);
		pwdEt.addTextChangedListener(new TextWatcher() {
			@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				s.toString();
			}
			
			// Toggles iv_clear, which clears pwdEt, on every edit; an empty field hides it.
			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s.toString())) {
					iv_clear.setVisibility(View.GONE);
				}else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
				public void afterTextChanged(Editable s) {
				s.toString();
			
			}
		});
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Same rule for the code field: iv_clear2, which clears phoneEt, is visible only while
			// the field has text.
			@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(TextUtils.isEmpty(s.toString())) {
					iv_clear2.setVisibility(View.GONE);
				}else {
					iv_clear2.setVisibility(View.VISIBLE);
				}
			}

			@Override
				public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * Stores the listener in mOnRequesterSelectedListener; the type is WelcomeDialog's interface,
	 * not the one declared in this class.
	 */
	public void setOnRequesterSelectedListener (WelcomeDialog.OnRequesterSelectedListener listener)
	{
		mOnRequesterSelectedListener = listener;
	}

	/**
	 * Compares the clicked view's id with ids resolved by name on each click; the first match in
	 * the chain wins.
	 */
	@Override
		public void onClick(View v) {
		// Back and close behave the same: this dialog closes and a new PhoneDialog opens with the
		// current GameWrapper mtype.
		if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")){
			dismiss();
			new PhoneDialog(context,GameWrapper.getMtype()).show();
		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")){
			dismiss();
			new PhoneDialog(context,GameWrapper.getMtype()).show();
		}else  if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")){

		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_request_sms_code")) {
			// isSend is cleared before the countdown starts so a second tap during the request
			// can't send another code; onFinish sets it again after 60 seconds.
			if(isSend()) {
				setSend(false);
				timerCount (60000, 1000);
				loadDatasVerfy();	
			}

		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")){
			// Read for both tabs, but only smsLogin uses code; pswLogin reads pwdEt itself.
			code = phoneEt.getText().toString().trim();
			// Any type other than "sms", including empty, falls through to the password login.
			if(!TextUtils.isEmpty(type)&&type.equals("sms")) {
				smsLogin();
			}else {
				pswLogin();
			}



		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_forget_psw")){
			// The forget-password dialog gets the same phone and area code and is shown before
			// this one is dismissed.
			new ForgetPwdDialog(context,phone,ac).show();
			dismiss();
		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone")){

		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_sms")) {
			// SMS tab: swap the highlight colours, hide the forget-password link, show the SMS
			// panel and set type so "next" runs smsLogin.
			tvSmsLoginTip.setTextColor(context.getResources().getColor(ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			vSmsLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			tvPswLoginTip.setTextColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			vPswLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			tvForgetPsw.setVisibility(View.GONE);
			rl_sms_login.setVisibility(View.VISIBLE);
			rl_psw_login.setVisibility(View.GONE);
			type = "sms";
		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_psw")) {
			tvSmsLoginTip.setTextColor(context.getResources().getColor(ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			vSmsLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_nor_color")));
			tvPswLoginTip.setTextColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			vPswLoginTip.setBackgroundColor(context.getResources().getColor( ResourceHelper.getIdentifier(getContext(), "R.color.sms_text_select_color")));
			tvForgetPsw.setVisibility(View.VISIBLE);
			rl_sms_login.setVisibility(View.GONE);
			rl_psw_login.setVisibility(View.VISIBLE);
			type = "psw";
		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
			// Clearing the text fires the watcher, which hides iv_clear again.
			pwdEt.setText("");
		}else if(v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2")) {
			phoneEt.setText("");
		}
	}
	/**
	 * Builds the password-login request with t "8" and the MD5 hex of the trimmed password, then
	 * hands it to loadLoginPwdData.
	 */
	private void pswLogin() {
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac+phone);
		mCountBean.setAc(ac);
		// The password is hashed here, so the signature below covers its hash rather than the
		// typed text.
		mCountBean.setPwd( DigestUtils.md5Hex(pwdEt.getText().toString().trim()));
		mCountBean.setT("8");
		mCountBean.setUuid(uuId);
		// The signature string is appId + appKey + "login" + t + p + hashed password + uuid, with
		// no separators; the server side must concatenate the same fields in this order.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT()
				+ mCountBean.getP() + mCountBean.getPwd() +mCountBean.getUuid();
		try {
			// If UTF-8 were unsupported the exception is only printed, and the unhashed string
			// would be sent as the sign.
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadLoginPwdData(mCountBean);
	}

	/**
	 * Builds the SMS-login request with t "7" and the code typed into phoneEt, then hands it to
	 * loadLoginSmsData.
	 */
	private void smsLogin() {
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(phone);
		// Overwrites the previous setP, so p is ac+phone as in the other requests.
		mCountBean.setP(ac+phone);
		mCountBean.setAc(ac);
		mCountBean.setCode(code);
		mCountBean.setT("7");
		mCountBean.setUuid(uuId);
		// Same signature layout as the password login, with the SMS code in place of the hashed
		// password.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT()
				+ mCountBean.getP() + mCountBean.getCode() +mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadLoginSmsData(mCountBean);	
	}

	/**
	 * Sends the password login off the UI thread; only onPostExecute touches views, preferences
	 * and the account store.
	 */
	private void loadLoginPwdData(final CountBean bean) {
		AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			// Any exception is printed and swallowed, so templeDatas stays null and onPostExecute
			// shows the retry toast.
			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();

					templeDatas = service.loadNearbyListData(bean,ConstUtils.LOGIN_REQUEST_PHONE_PWD);
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();	
				}

				return templeDatas;
			}

			// Shows the progress dialog on the UI thread before the request starts; onPostExecute
			// dismisses it on every outcome.
			protected void onPreExecute() {

				if(context!=null)
					ProgressDialogUtil.showProgressDialog(context);

				super.onPreExecute();
			}

			// The first element of result carries the server's reply: status "1" means an error
			// code to show, any other status is treated as success.
			protected void onPostExecute(List<FeedbackInfoBean> result) {

				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) 
					ProgressDialogUtil.dismissProgressDialog();

				super.onPostExecute(result);
				// Null means the request threw, so a generic "try later" toast is shown.
				if (result==null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}else if (result.get(0).getStatus().equals("1")) {
					String errorcode = result.get(0).getError_code();
					String msg  = ErrorCodeUtils.parseErrorCode(errorcode);
					Log.e("LoginFragment", msg);
					ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);

				}else {
					// The account record is written only when a session id came back; the
					// preferences below are written in every success case.
					if(!TextUtils.isEmpty(result.get(0).getSessionid())){
						DownLoadDao dao=new DownLoadDao(context);
						AccountBean accountBean = new AccountBean();
						accountBean.setSessionId(result.get(0).getSessionid());
						accountBean.setUserName(result.get(0).getUser_name());
						accountBean.setShowName(result.get(0).getTel_number());
						accountBean.setType("phone");
						// An existing record for this user is deleted first, so the following
						// addInfo leaves one stored entry instead of a duplicate.
						boolean exist = dao.isExist(result.get(0).getUser_name());
						if (exist) {
							dao.deleteInfobyName(accountBean.getShowName());
							dao.close();
						}
						dao.addInfo(accountBean);
						dao.close();
					}
					// loginShared is inherited; commit writes synchronously, so the values are on
					// disk before the success dialog opens.
					SharedPreferences.Editor edit = loginShared.edit();
					edit.putString("phonesessionid", result.get(0).getSessionid());
					edit.putLong("phoneCurrentTime", System.currentTimeMillis());
					// The stored "pwd" value is the request's p, i.e. ac+phone, not the password.
					edit.putString("pwd", bean.getP());
					edit.putString("uin", result.get(0).getUin());
					edit.putString("email_status", result.get(0).getEmail_status());
					edit.putString("tel_status", result.get(0).getTel_status());
					edit.putString("phone",result.get(0).getTel_number() );
					edit.putString("email", result.get(0).getEmail());
					edit.putInt("area_code", result.get(0).getArea_code());
					edit.putInt("area_code_ver", result.get(0).getArea_code_ver());
					edit.putString("phone_user_name",result.get(0).getUser_name() );
					edit.putString("mt",result.get(0).getMt() );
					edit.putString("email", result.get(0).getEmail());
					edit.putInt("verify_realname", result.get(0).getVerify_realname());
					// These three flags are stored only by the password login; loadLoginSmsData
					// doesn't write them.
					edit.putInt("rnclose", result.get(0).getRnclose());
					edit.putInt("telclose", result.get(0).getTelclose());
					edit.putInt("guesttelclose", result.get(0).getGuesttelclose());
					edit.putInt("show_switch", result.get(0).getShow_switch());
					edit.putBoolean("phoneLogin", true);
					edit.putBoolean("emailLogin", false);
					edit.commit();
					result.get(0).getVerify_realname();
					// The success dialog opens before this dialog is dismissed.
					DialogUtil.openLoginSuccessDialog(context);
					ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
					dismiss();
				}

			}
		};

		task.execute();
	}
	/**
	 * Same flow as loadLoginPwdData, but it posts to LOGIN_REQUEST_PHONE and reports through
	 * Toast.makeText instead of ToastShow.
	 */
	private void loadLoginSmsData(final CountBean bean) {
		AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();

					templeDatas = service.loadNearbyListData(bean,ConstUtils.LOGIN_REQUEST_PHONE);
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();	
				}

				return templeDatas;
			}

			protected void onPreExecute() {

				if(context!=null)
					ProgressDialogUtil.showProgressDialog(context);

				super.onPreExecute();
			}

			protected void onPostExecute(List<FeedbackInfoBean> result) {

				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) 
					ProgressDialogUtil.dismissProgressDialog();

				super.onPostExecute(result);
				if (result==null) {
					Toast.makeText(context, "稍后重试！", Toast.LENGTH_SHORT).show();
				}else if (result.get(0).getStatus().equals("1")) {
					String errorcode = result.get(0).getError_code();
					String msg  = ErrorCodeUtils.parseErrorCode(errorcode);
					Log.e("LoginFragment", msg);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}else {
					if(!TextUtils.isEmpty(result.get(0).getSessionid())){
						DownLoadDao dao=new DownLoadDao(context);
						AccountBean accountBean = new AccountBean();
						accountBean.setSessionId(result.get(0).getSessionid());
						accountBean.setUserName(result.get(0).getUser_name());
						accountBean.setShowName(result.get(0).getTel_number());
						accountBean.setType("phone");
						boolean exist = dao.isExist(result.get(0).getUser_name());
						if (exist) {
							dao.deleteInfobyName(accountBean.getShowName());
							dao.close();
						}
						dao.addInfo(accountBean);
						dao.close();
					}
					// Stores the same session fields as the password login, apart from rnclose,
					// telclose and guesttelclose.
					SharedPreferences.Editor edit = loginShared.edit();
					edit.putString("phonesessionid", result.get(0).getSessionid());
					edit.putLong("phoneCurrentTime", System.currentTimeMillis());
					edit.putString("pwd", bean.getP());
					edit.putString("uin", result.get(0).getUin());
					edit.putString("email_status", result.get(0).getEmail_status());
					edit.putString("tel_status", result.get(0).getTel_status());
					edit.putString("phone",result.get(0).getTel_number() );
					edit.putString("email", result.get(0).getEmail());
					edit.putString("phone_user_name",result.get(0).getUser_name() );
					edit.putInt("area_code", result.get(0).getArea_code());
					edit.putInt("area_code_ver", result.get(0).getArea_code_ver());
					edit.putString("mt",result.get(0).getMt() );
					edit.putInt("verify_realname", result.get(0).getVerify_realname());
					edit.putInt("show_switch", result.get(0).getShow_switch());
					edit.putBoolean("phoneLogin", true);
					edit.putBoolean("emailLogin", false);
					edit.commit();
					result.get(0).getVerify_realname();
					DialogUtil.openLoginSuccessDialog(context);
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					dismiss();
				}

			}
		};

		task.execute();
	}
	/**
	 * Locks the request-code button for totalMillis, showing whole seconds left on each tick; both
	 * callers pass 60000 and 1000.
	 */
	private void timerCount (int totalMillis, int countDown) {
		// The new timer replaces the reference to any earlier one without cancelling it, so onStop
		// can only cancel the latest.
		timer = new CountDownTimer(totalMillis, countDown) {



			@Override
				public void onTick(long millisUntilFinished) {
				// Integer division drops the remainder, e.g. 42,500 ms left shows as "42".
				tvRequestSmsCode.setText(String.valueOf(millisUntilFinished/1000));
				setSend(false);

			}

			// After the last tick the button shows the resend text and accepts taps again.
			@Override
				public void onFinish() {
				tvRequestSmsCode.setText("重新发送");
				setSend(true);

			}
		};
		timer.start();

	}
	/**
	 * Gate for the request-code button: true when a new code may be requested, false while a
	 * countdown runs.
	 */
	private boolean isSend = true;
	private CountDownTimer timer;
	/**
	 * Cancelling stops further ticks from updating the button after the dialog stops; onFinish
	 * isn't called on cancel.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
	}
	public boolean isSend() {
		return isSend;
	}
	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	/**
	 * Asks the server to send an SMS code with t "6" and st "1"; it is called only after the
	 * countdown has restarted.
	 */
	private void loadDatasVerfy() {
		final CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac+phone);
		mCountBean.setAc(ac);
		mCountBean.setT("6");
		mCountBean.setSt("1");
		mCountBean.setUuid(uuId);
		// This signature has no secret field: appId + appKey + "login" + t + p + uuid.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT()
				+ mCountBean.getP() + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadSmsData(mCountBean);
	}
	/**
	 * Runs the code request in the background through LOGIN_REQUEST_PHONE_SMS, with the same
	 * progress, null and status "1" handling as the login tasks.
	 */
	private void loadSmsData(final CountBean bean) {
		AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();

					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();	
				}

				return templeDatas;
			}

			protected void onPreExecute() {

				if(context!=null)
					ProgressDialogUtil.showProgressDialog(context);

				super.onPreExecute();
			}

			protected void onPostExecute(List<FeedbackInfoBean> result) {

				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) 
					ProgressDialogUtil.dismissProgressDialog();

				super.onPostExecute(result);
				if (result==null) {
					Toast.makeText(context, "稍后重试！", Toast.LENGTH_SHORT).show();
				}else if (result.get(0).getStatus().equals("1")) {
					String errorcode = result.get(0).getError_code();
					String msg  = ErrorCodeUtils.parseErrorCode(errorcode);
					Log.e("LoginFragment", msg);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}else {
					
					// A successful send changes no state; the countdown started in onClick keeps
					// the button locked.
					ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.send_code_success")), Toast.LENGTH_SHORT);
				}

			}
		};

		task.execute();
	}
}
