/*
 * Dialog for entering the SMS code that verifies the phone number given as ac plus phone, and then
 * binding that number to the account. Opening the dialog starts a 60-second countdown. The isSend
 * flag gates the resend link: it opens only when the countdown ends, and each resend restarts the
 * countdown and requests a new code. The next button sends the typed code on a background task. On
 * success it rewrites the login SharedPreferences and the local account table, then opens the
 * login-success dialog. Back or close returns to a new PhoneDialog.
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

public class BindPhoneCodeDialog extends BaseBottomDialog implements View.OnClickListener {

	private RelativeLayout rlBack;

	private ImageView ivBack;

	private RelativeLayout rlClose;

	private EditText phoneEt;

	private TextView nextTv;

	private TextView tvLoginPhone;

	/**
	 * Phone number without its prefix; every request and label joins it after ac, never on its
	 * own.
	 */
	private String phone = "";

	private CheckBox checkBox;

	private TextView tvSmsTimer;

	/**
	 * Trimmed text of the code field, captured on each next click just before registerPhoneMethod
	 * reads it.
	 */
	private String code = "";

	private TextView servicepolicy;

	private TextView privacypolicy;

	private ImageView iv_clear;

	/**
	 * True only when a new code may be requested; the countdown's ticks clear it and its finish
	 * sets it again.
	 */
	private boolean isSend = true;

	/**
	 * Compared with "quick" after a successful bind to choose which cached login keys to clear.
	 */
	private String type;

	private List<FeedbackInfoBean> feedBackInfoDatas;

	private Context context;

	private String ac = "";

	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String requester);
	}

	private FragmentManager fragmentManager;

	/**
	 * Leaves type null, so a successful bind always takes the non-"quick" branch that clears the
	 * email login keys.
	 */
	public BindPhoneCodeDialog(Context context, String phone, String ac) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.phone = phone;
		this.ac = ac;
	}

	/**
	 * Same as the three-argument form but also records type, which decides how the bind result is
	 * cached.
	 */
	public BindPhoneCodeDialog(Context context, String phone, String type, String ac) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.phone = phone;
		this.type = type;
		this.ac = ac;
	}

	/**
	 * Resolves the layout by name at runtime through ResourceHelper rather than a compiled R
	 * constant; the ids looked up below must exist in that layout.
	 */
	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.bind_phone_code_dialog");
	}

	/**
	 * Binds the views, shows the target number, wires the listeners and starts the first countdown
	 * at once, so the resend link starts out counting down.
	 */
	@Override
	public void assignViews() {
		rlBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
		ivBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
		phoneEt = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_sms"));
		nextTv = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
		tvLoginPhone = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone"));
		checkBox = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.agreepolicy"));
		tvSmsTimer = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer"));
		servicepolicy = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.Servicepolicy"));
		privacypolicy = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.Privacypolicy"));
		iv_clear = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		tvLoginPhone.setText("即将验证手机号：" + this.ac + this.phone);
		initLisenter();
		// 60 * 1000 ms total with 1000 ms ticks, giving the labels 59, 58 down to 0, then the
		// resend text.
		timerCount(60 * 1000, 1000);
	}

	/**
	 * Every clickable view shares this dialog as its listener, so onClick dispatches on the view
	 * id.
	 */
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field disables next and hides the clear icon; any text enables both.
				if (TextUtils.isEmpty(s.toString())) {
					nextTv.setEnabled(false);
					iv_clear.setVisibility(View.GONE);
				} else {
					nextTv.setEnabled(true);
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener l) {
		mOnRequesterSelectedListener = l;
	}

	/**
	 * Ids are looked up by name on every click and compared in order; ids with no branch, or with
	 * an empty branch, do nothing.
	 */
	public void onClick(View v) {
		// Back and close behave the same: this dialog closes and a fresh PhoneDialog opens for the
		// current GameWrapper type.
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
			dismiss();
			new PhoneDialog(context, GameWrapper.getMtype()).show();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
			dismiss();
			new PhoneDialog(context, GameWrapper.getMtype()).show();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {

		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
			// An empty or whitespace-only code never reaches the server; a toast asks for the code
			// instead.
			code = phoneEt.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				registerPhoneMethod();
			} else {
				ToastShow.MakeTextAndShow(context, "请输入验证码", Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone")) {
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer")) {
			// Ignored while counting down. Otherwise the flag is cleared at once, so a second tap
			// before the first tick cannot send twice. The timer is also restarted before the
			// request goes out.
			if (isSend()) {
				setSend(false);
				timerCount(60 * 1000, 1000);
				loadDatasVerfy();
			}
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.Servicepolicy")) {
			// Sets the pause tag before leaving for BrowserActivity; the privacy branch below does
			// the same with its own page.
			SharePreUtil.setOnPauseTag(true, context);
			Intent intent = new Intent(context, BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.gameportal.example/agreement.html");
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.Privacypolicy")) {
			SharePreUtil.setOnPauseTag(true, context);
			Intent intent = new Intent(context, BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://www.gameportal.example/agreement_games.html");
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
			phoneEt.setText("");
		}
	}

	/*
	 * 发验证码
	 */
	private void loadDatasVerfy() {
		// Builds the "send code" request: c "login2", t "6", st "2", p as ac plus phone, then
		// signs it and passes it to loadSmsData.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(this.ac + this.phone);
		mCountBean.setAc(this.ac);
		mCountBean.setT("6");
		mCountBean.setSt("2");
		mCountBean.setUuid(uuId);
		// Sign input is appId + appKey + "login" + t + p + uuid. For example, appId "a", appKey
		// "k", ac "86" and phone "1380" give "aklogin6861380" followed by the uuid, and that
		// string is MD5-hashed to lowercase hex.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getUuid();
		// If UTF-8 encoding failed, szSign would stay the unhashed concatenation and be sent as
		// the sign.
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
	 * Runs the send-code request off the UI thread under a progress dialog, then reports the
	 * outcome by toast; nothing else in the dialog changes.
	 */
	private void loadSmsData(final CountBean bean) {
		AsyncTask<Void, Void, List<FeedbackInfoBean>> regTask = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			// Any exception leaves templeDatas null, which onPostExecute reports as the retry
			// toast.
			protected List<FeedbackInfoBean> doInBackground(Void... v) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					Log.d("devlog", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			protected void onPreExecute() {
				if(context != null){
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context != null){
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// Only a null result counts as a network failure; otherwise the first element
				// alone decides. Status "1" is mapped to a message via ErrorCodeUtils, and any
				// other status is success.
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else if (result.get(0).getStatus().equals("1")) {
					String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
					Log.e("LoginFragment", msg);
					ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
				} else {
					ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.send_code_success")), Toast.LENGTH_SHORT);
				}
			}
		};
		regTask.execute();
	}

	/**
	 * 注册接口
	 */
	private void registerPhoneMethod() {
		// Builds the bind request with t "13", carrying pack, sessionId, user_name and the typed
		// code alongside p and ac, then hands it to loadData.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setPack(ConstUtils.pack);
		mCountBean.setP(this.ac + this.phone);
		mCountBean.setAc(this.ac);
		mCountBean.setS(sessionId);
		mCountBean.setU(user_name);
		mCountBean.setCode(code);
		mCountBean.setT("13");
		mCountBean.setUuid(uuId);
		// Sign order here is appId, appKey, "login", t, u, p, code, s, uuid; changing the field
		// order or set changes the hash.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getU() + mCountBean.getP() + mCountBean.getCode()
				+ mCountBean.getS() + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadData(mCountBean);
	}

	/**
	 * Posts the bind request like loadSmsData but to BIND_PHONE_SMS, and on success persists the
	 * returned account before closing.
	 */
	private void loadData(final CountBean bean) {
		AsyncTask<Void, Void, List<FeedbackInfoBean>> regTask = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			protected List<FeedbackInfoBean> doInBackground(Void... v) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.BIND_PHONE_SMS);
					Log.d("devlog", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			protected void onPreExecute() {
				if(context != null){
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context != null){
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// Error handling mirrors loadSmsData: null gives the retry toast and status "1"
				// gives the parsed error code.
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else if (result.get(0).getStatus().equals("1")) {
					String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
					Log.e("LoginFragment", msg);
					ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
				} else {
					// Everything written in this branch is applied by the single commit further
					// down, so a crash before that writes none of it.
					SharedPreferences.Editor edit = loginShared.edit();
					// In the "quick" case the returned account replaces the temporary one: phone
					// keys are set, area codes stored, and the tmp session keys cleared.
					if (!TextUtils.isEmpty(type) && type.equals("quick")) {// 如果是游客绑定手机，需要将游客的登录信息缓存清空
						edit.putString("phonesessionid", result.get(0).getSessionid());
						edit.putLong("phoneCurrentTime", System.currentTimeMillis());
						edit.putString("phone", result.get(0).getTel_number());
						edit.putString("email", result.get(0).getEmail());
						edit.putString("phone_user_name", result.get(0).getUser_name());
						edit.putInt("area_code", result.get(0).getArea_code());
						edit.putInt("area_code_ver", result.get(0).getArea_code_ver());
						edit.putString("tmpsessionid", null);
						edit.putLong("tmpCurrentTime", 0);
						edit.putString("tmp_user_name", null);
						// 数据库删除游客的用户信息
						DownLoadDao downLoadDao = new DownLoadDao(context);
						// Removes the local row stored under the old tmp_user_name before a row
						// for the new phone account may be added.
						downLoadDao.deleteInfobyName(tmp_user_name);
						downLoadDao.close();
						
						if(!TextUtils.isEmpty(result.get(0).getSessionid())){
							// 数据库缓存
							DownLoadDao dao = new DownLoadDao(context);
							AccountBean accountBean = new AccountBean();
							accountBean.setSessionId(result.get(0).getSessionid());
							accountBean.setUserName(result.get(0).getUser_name());
							accountBean.setShowName(result.get(0).getTel_number());
							accountBean.setType("phone");
							// Adds a "phone" account row only when the returned session id is
							// non-empty and not already stored, so repeated binds do not duplicate
							// it.
							boolean exist = dao.isExist(result.get(0).getSessionid());
							if (!exist) {
								dao.addInfo(accountBean);
							}
							dao.close();
						}
					} else {
						// Outside the "quick" case, the phone session keys are set and the email
						// session keys are cleared; area codes are not written.
						edit.putString("phonesessionid", result.get(0).getSessionid());
						edit.putLong("phoneCurrentTime", System.currentTimeMillis());
						edit.putString("phone", result.get(0).getTel_number());
						edit.putString("email", result.get(0).getEmail());
						edit.putString("phone_user_name", result.get(0).getUser_name());
				edit.putString("emailsessionid", null);
				edit.putLong("emailCurrentTime", 0);
				edit.putString("email_user_name", null);
					}
					// Stores p, which is ac plus phone, under "pwd"; the keys from here down are
					// written whichever branch ran.
					edit.putString("pwd", bean.getP());
					edit.putString("uin", result.get(0).getUin());
					edit.putString("email_status", result.get(0).getEmail_status());
					edit.putString("tel_status", result.get(0).getTel_status());
					edit.putInt("verify_realname", result.get(0).getVerify_realname());
					edit.putInt("rnclose", result.get(0).getRnclose());
					edit.putInt("telclose", result.get(0).getTelclose());
					edit.putInt("guesttelclose", result.get(0).getGuesttelclose());
					edit.putString("mt", result.get(0).getMt());
					edit.putInt("show_switch", result.get(0).getShow_switch());
					// Synchronous commit, so the preferences are on disk before the success dialog
					// opens and this dialog closes.
					edit.commit();
					ToastShow.MakeTextAndShow(context, "手机号绑定成功!", Toast.LENGTH_SHORT);
					DialogUtil.openLoginSuccessDialog(context);
					dismiss();
				}
			}
		};
		regTask.execute();
	}


	/**
	 * Exposes the resend gate that the countdown and the resend click share.
	 */
	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	private CountDownTimer time;

	/**
	 * Replaces the time field with a new CountDownTimer. Resend only calls this after the previous
	 * timer has finished, so no two timers run at once.
	 */
	private void timerCount(int totalMillis, int countDown) {
		time = new CountDownTimer(totalMillis, countDown) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division of the remaining milliseconds, so 59999 shows as 59 and the
				// last tick shows 0.
				tvSmsTimer.setText(String.valueOf(millisUntilFinished / 1000));
				setSend(false);
			}

			@Override
			public void onFinish() {
				// Reopens the resend link by setting isSend back to true.
				tvSmsTimer.setText("重新发送");
				setSend(true);
			}
		};
		time.start();
	}

	/**
	 * Cancels the current countdown so it stops updating the label after the dialog stops; time is
	 * always set by then, because assignViews starts a timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		time.cancel();
	}
}
