/*
 * Runs the verification step of email sign-up: the user types the emailed code, and the dialog
 * registers the account with it. Once views are assigned, every click goes to onClick and a
 * 60-second countdown starts. While it runs, isSend stays false, so the timer label cannot request
 * another code. A resend builds a signed CountBean and posts it through loadSmsData. The next
 * button, only when the policy checkbox is ticked, builds a second signed bean with the code and
 * hashed password and posts it through loadData. On success loadData stores the session and opens
 * the bind-phone or success dialog.
 */
package com.lornedex.count.dialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.dialog.db.DownLoadDao;
import com.lornedex.count.fragment.BrowserActivity;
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

public class EmailRegisterPreDialog extends BaseBottomDialog   implements View.OnClickListener{

	/**
	 * email and emailPsw are fixed by the constructor for the dialog's life; code is overwritten
	 * from the input field each time next is tapped.
	 */
	private String email = "";
	private String emailPsw = "";
	private String code = "";


	private Context context;
	private RelativeLayout rlBack;
	private RelativeLayout rlClose;
	private EditText phoneEt;
	private TextView nextTv;
	private TextView tvSmsTimer;
	private ImageView ivBack;
	private ImageView iv_clear;

	private TextView tvLoginPhone;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private FragmentManager fragmentManager;

	/**
	 * Gate for the resend label; onTick keeps forcing it false and only onFinish sets it back to
	 * true.
	 */
	private boolean isSend = true; // 是否发送
	/**
	 * Holds only the most recently started countdown, which is the one onStop cancels.
	 */
	private CountDownTimer timer;

	private CheckBox checkBox;
	private TextView servicepolicy;
	private TextView privacypolicy;

	@Override
	protected int setLayoutResourceID() {
		// Layout and every view id here are looked up by name at runtime through ResourceHelper,
		// not through generated R constants.
		return ResourceHelper.getIdentifier(getContext(),"R.layout.email_register_pre_dialog");
	}

	/**
	 * email is shown and sent in both requests; emailPsw is used only at registration, and only as
	 * its MD5 hash.
	 */
	public EmailRegisterPreDialog(Context context, String email, String emailPsw ) {
		super(context,ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.email = email;
		this.emailPsw = emailPsw;
	}

	@Override
	public void assignViews() {
		rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.ll_back"));
		ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.iv_back"));
		rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.rl_close"));
		phoneEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.et_sms"));
		nextTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.tv_phone_next"));
		tvLoginPhone = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.tv_login_phone"));
		checkBox = (CheckBox) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.agreepolicy"));
		tvSmsTimer = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.tv_sms_timer"));
		servicepolicy= (TextView)findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.Servicepolicy"));
		privacypolicy= (TextView)findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.Privacypolicy"));
		iv_clear = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.iv_clear"));
		// Displays "About to verify email:" followed by the address passed in.
		tvLoginPhone.setText("即将验证邮箱: " + email);
		initLisenter();
		// No code is requested here; the first request from this dialog happens only after the
		// countdown ends and the user taps the timer label.
		timerCount(60000,1000);
	}

	private void initLisenter() {
		rlBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		tvLoginPhone.setOnClickListener(this);
		tvSmsTimer.setOnClickListener(this);
		servicepolicy.setOnClickListener(this);
		privacypolicy.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit enables next, and nothing in this class disables it again; the clear
				// icon is visible only while the field is non-empty.
				nextTv.setEnabled(true);
				if(TextUtils.isEmpty(s.toString())){
					iv_clear.setVisibility(View.GONE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

	public void setOnRequesterSelectedListener(final WelcomeDialog.OnRequesterSelectedListener listener){
		this.mOnRequesterSelectedListener = listener;
	}

	public void onClick(View view){
		// Each branch resolves its id by name and compares in order, so later branches pay for
		// several lookups before matching.
		if(view.getId() == ResourceHelper.getIdentifier(getContext(),"R.id.ll_back")){
			// Back and close behave the same: dismiss and reopen the email register dialog instead
			// of leaving the flow.
			this.dismiss();
			DialogUtil.openEmailRegisterDialog(context);
		}else if(view.getId() == ResourceHelper.getIdentifier(getContext(),"R.id.rl_close")){
			this.dismiss();
			DialogUtil.openEmailRegisterDialog(context);
		}else if(view.getId() == ResourceHelper.getIdentifier(getContext(),"R.id.et_phone"))	{
		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.tv_phone_next")){
			// The trimmed code is stored before the checkbox test, so it is kept even when
			// registration is refused.
			code = phoneEt.getText().toString().trim();
			if(checkBox.isChecked()){
				registerPhoneMethod();
			}else{
				ToastShow.MakeTextAndShow(context,"请同意服务条款和隐私条款！",Toast.LENGTH_SHORT);
			}

		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.tv_login_phone")){

		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.tv_sms_timer")){
			// Taps during the countdown are ignored; clearing the flag before sending also blocks
			// a second tap that lands before the first tick.
			if(isSend()){
				setSend(false);
				// Replaces the timer reference; the previous countdown has already finished, since
				// isSend was true.
				timerCount(60000, 1000);
				loadDatasVerfy();
			}
		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.Servicepolicy")){
			// The pause tag is set through SharePreUtil before opening the page in
			// BrowserActivity, as both request callbacks also do.
			SharePreUtil.setOnPauseTag(true, context);
			Intent intent = new Intent(context,
					BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.gameportal.example/agreement.html");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.Privacypolicy")){
			SharePreUtil.setOnPauseTag(true, context);
			Intent intent = new Intent(context,
					BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.gameportal.example/agreement_games.html");
			intent.putExtras(bundle);
			context.startActivity(intent);


		}else if(view.getId()==ResourceHelper.getIdentifier(getContext(),"R.id.iv_clear")){
			// Emptying the field fires the text watcher, which hides the clear icon and leaves
			// next enabled.
			phoneEt.setText("");

		}

	}

	// 请求发送邮箱验证码
	private void loadDatasVerfy() {
		// The sign is the MD5 hex of the UTF-8 bytes of appId + appKey + "login" + t + email +
		// uuid, in that order; changing any field or the order changes the sign.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		// AppId, AppKey and uuId are not declared in this class, so they come from
		// BaseBottomDialog or its ancestors.
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setEmail(email);
		mCountBean.setT("11");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId()
				+ mCountBean.getAppKey() + "login"
				+ mCountBean.getT() + mCountBean.getEmail()
				+ mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			// Java always supports UTF-8, so this catch does not run in practice; if it did, the
			// unhashed string would be used as the sign.
			e1.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadSmsData(mCountBean);
	}



	// 用验证码完成邮箱注册
	private void registerPhoneMethod() {
		// Same signing scheme as loadDatasVerfy, with the sign built from appId, appKey, "login",
		// t, email, code, pwd, pack and uuid, in that order.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setPack(ConstUtils.pack);
		mCountBean.setEmail(email);
		mCountBean.setCode(code);
		// The password is sent as the MD5 hex of emailPsw, and that hashed value, not the plain
		// text, goes into the sign.
		mCountBean.setPwd(DigestUtils.md5Hex(emailPsw));
		mCountBean.setT("12");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId()
				+ mCountBean.getAppKey() + "login"
				+ mCountBean.getT() + mCountBean.getEmail()
				+ mCountBean.getCode() + mCountBean.getPwd()
				+ mCountBean.getPack() +
				mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadData(mCountBean);
	}

	private void loadSmsData(final CountBean bean) {

		// The request runs on the AsyncTask worker thread, and the progress dialog is shown before
		// it and dismissed after it on the UI thread. Any exception leaves templeDatas null, which
		// onPostExecute reports with a "try again later" toast.
		AsyncTask<Void, Void, List<FeedbackInfoBean>> asyncTask = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
				try {
					this.service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.REQUEST_EMAIL_SMS);
					Log.d("RegisterDebug", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if(context!=null)
					ProgressDialogUtil.showProgressDialog(context);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context!=null)
					ProgressDialogUtil.dismissProgressDialog();
				super.onPostExecute(result);
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！",Toast.LENGTH_SHORT);
				}else{

					// Only the first element is read. Status "1" means failure and its error code
					// becomes the toast text through ErrorCodeUtils; any other status shows the
					// code-sent string.
					if (result.get(0).getStatus().equals("1")) {
						String str = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", str);
						ToastShow.MakeTextAndShow(context, str,Toast.LENGTH_SHORT);
					}  else {
						ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(),"R.string.send_code_success")),Toast.LENGTH_SHORT);

					}
				}
			}

		};
		asyncTask.execute();

	}



	private void loadData(final CountBean bean) {

		// Same worker and progress pattern as loadSmsData but with REGISTER_EMAIL_SMS, and success
		// here writes login state.
		AsyncTask<Void, Void, List<FeedbackInfoBean>> asyncTask = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
				try {
					this.service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.REGISTER_EMAIL_SMS);
					Log.d("RegisterDebug", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if(context!=null)
					ProgressDialogUtil.showProgressDialog(context);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context!=null)
					ProgressDialogUtil.dismissProgressDialog();
				super.onPostExecute(result);
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}else{

					// Status "1" shows the parsed error and keeps the dialog open so the user can
					// correct the code.
					if (result.get(0).getStatus().equals("1")) {
						String str = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", str);
						Toast.makeText(context,str,Toast.LENGTH_SHORT).show();
					}  else {
						// A local account row is written only when the response carries a session
						// id; it is typed "email" and uses the returned email as its shown name.
						if(!TextUtils.isEmpty(result.get(0).getSessionid())){

							DownLoadDao dao= new DownLoadDao(context);
							AccountBean accountBean = new AccountBean();
							accountBean.setSessionId(result.get(0).getSessionid());
							accountBean.setUserName(result.get(0).getUser_name());
							accountBean.setShowName(result.get(0).getEmail());
							accountBean.setType("email");
							boolean exist = dao.isExist(result.get(0).getUser_name());
							if(exist){
								dao.deleteInfobyName(accountBean.getShowName());
								dao.close();
							}
							dao.addInfo(accountBean);
							dao.close();
						}
						// These preferences are written even when the session id is empty.
						// loginShared is not declared here, so it comes from the base class.
						// commit writes synchronously, so the dialog opened next already sees the
						// values.
						SharedPreferences.Editor editor = loginShared.edit();
						editor.putString("emailsessionid", result.get(0).getSessionid());
						// Records when the email session was obtained, in milliseconds since the
						// epoch.
						editor.putLong("emailCurrentTime", System.currentTimeMillis());
					 	editor.putString("pwd", bean.getP());
						editor.putString("uin", result.get(0).getUin());
						editor.putString("email_status", result.get(0).getEmail_status());
						editor.putString("tel_status", result.get(0).getTel_status());
						editor.putString("phone", result.get(0).getTel_number());
						editor.putString("email", result.get(0).getEmail());
						editor.putString("email_user_name", result.get(0).getUser_name());
						editor.putString("mt", result.get(0).getMt());
						editor.putInt("verify_realname",result.get(0).getVerify_realname());
						editor.putInt("show_switch", result.get(0).getShow_switch());
						// These two flags mark email, not phone, as the current login mode.
						editor.putBoolean("phoneLogin", false);
						editor.putBoolean("emailLogin", true);
						editor.commit();
						int telForce = result.get(0).getTelforce();
						result.get(0).getVerify_realname();

						// telForce 1 routes the user to phone binding; any other value opens the
						// success dialog with a "registration successful" toast. Either way this
						// dialog dismisses itself after opening the next one.
						if(telForce==1){
							DialogUtil.openBindPhoneDialog(context);
							dismiss();
						}else{
							DialogUtil.openRegisterSuccessDialog(context);

							ToastShow.MakeTextAndShow(context, "注册成功", Toast.LENGTH_SHORT);
							dismiss();
						}
					}
				}
			}

		};
		asyncTask.execute();

	}
	/**
	 * Cancelling on stop keeps ticks from updating the label of a dialog that is no longer shown.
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
	 * The label shows whole seconds left by integer division, so 45300 ms displays "45". onFinish
	 * shows "resend" and reopens the gate, which lets the timer label request a new code again.
	 */
	private void timerCount(int totalMillis, int countDown) {
		timer = new CountDownTimer(totalMillis, countDown) {

			@Override
			public void onTick(long millisUntilFinished) {
				tvSmsTimer.setText(String.valueOf(millisUntilFinished / 1000));
				setSend(false);
			}

			@Override
			public void onFinish() {
				tvSmsTimer.setText("重新发送");
				setSend(true);
			}
		};
		timer.start();
	}




	/**
	 * The setter above takes WelcomeDialog's listener type, not this nested interface.
	 */
	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String request);
	}
}
