/*
 * Runs the forgot-password dialog: the user enters a phone number or email, asks for a
 * verification code, then submits that code so the server resets the password. checkMail and
 * checkPhone sort the input, and the result picks the request type, the bean fields filled and the
 * service constant handed to DataServiceImpl. Each request builds a CountBean, signs it with the
 * MD5 hex of joined fields, and runs on an AsyncTask whose onPostExecute shows a toast and updates
 * the dialog. The area code ac comes from the constructor or from a pick in the area list, and
 * both phone requests use it. isSend and a 60-second CountDownTimer limit how often a code can be
 * requested.
 */
package com.lornedex.count.dialog;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.adapter.AreaCodeAdapter;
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

/**
 * Bottom dialog that also acts as both callbacks of the area-code list adapter, so picking a row
 * ends up in contentClick.
 */
public class ForgetPwdDialog extends BaseBottomDialog implements View.OnClickListener, AreaCodeAdapter.CancelClick, AreaCodeAdapter.ContentClick {
	/**
	 * 关闭
	 */
	private RelativeLayout rlClose;

	/**
	 * 返回上一页
	 */
	private RelativeLayout rlBack;
	/**
	 * 输入框
	 */
	private EditText phoneEt, et_sms;
	/**
	 * 下一步
	 */
	private TextView nextTv;

	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

	private ImageView ivBack;

	private ImageView ivClear, iv_clear2;

	/**
	 * 验证码倒计时、区号
	 */
	private TextView tvSmsTimer, tv_86;
	/**
	 * Prefilled account text; when not empty it goes into the phone field, and in assignViews it
	 * decides the icon and code hint through the mail and phone checks.
	 */
	private String inputStr = "";
	/**
	 * Code-request type set on each timer tap: "6" when the field holds a phone, "11" when it
	 * holds an email.
	 */
	private String type = "";
	/**
	 * Area code without the plus sign; put in front of the phone number in both phone requests and
	 * shown as "+" followed by the code.
	 */
	private String ac = "86";
	private Context context;
	/**
	 * isSend is true while a new code may be requested; it turns false after a successful send and
	 * back to true when the countdown ends.
	 */
	private boolean isClick = true, isSend = true;
	/**
	 * Kept so onStop can cancel the running countdown.
	 */
	private CountDownTimer timer;
	/**
	 * 区号图标
	 */
	private ImageView tv862;
	/**
	 * 区号列表
	 */
	private ListView lv_account;
	/**
	 * 列表点击事件适配器
	 */
	private AreaCodeAdapter accountAdapter;
	/**
	 * Holds the area-code list; tapping the area label shows it, and picking a code hides it.
	 */
	private LinearLayout rlPhoneArea;

	public ForgetPwdDialog(Context context, String inputStr, String ac) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		this.inputStr = inputStr;
		this.ac = ac;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.forget_pwd_dialog");
	}

	@Override
	public void assignViews() {
		// The adapter gets this dialog for both its cancel and its content callback.
		accountAdapter = new AreaCodeAdapter(this, this);
		rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
		ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
		phoneEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
		nextTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
		ivClear = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		tvSmsTimer = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer"));
		et_sms = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_sms"));
		iv_clear2 = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2"));
		tv862 = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_862"));
		tv_86 = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_86"));
		rlPhoneArea = (LinearLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_phone_area"));

		lv_account = (ListView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_account"));
		lv_account.setAdapter(accountAdapter);
		// Fills the adapter from the stored area codes so the list is ready before it is first
		// shown.
		initListData();

		// Next and the clear icon are enabled here by hand because the text watcher is attached
		// only later, in initLisenter, and would not fire for this setText.
		if (!TextUtils.isEmpty(inputStr)) {
			phoneEt.setText(inputStr);
			phoneEt.setSelection(inputStr.length());
			nextTv.setEnabled(true);
			ivClear.setVisibility(View.VISIBLE);
		}
		// The area code shown is the one passed in, which the phone requests use.
		tv_86.setText("+" + ac);
		// An email empties the area label and swaps the icons and code hint; a phone keeps the
		// "+ac" label.
		if (checkMail(inputStr)) {
			tv_86.setText("");
			tv_86.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceHelper.getIdentifier(getContext(), "R.drawable.out_login"), 0);
			tv862.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mail"));
			et_sms.setHint(context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.input_email_code")));
		} else if (checkPhone(inputStr)) {
			tv862.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.sms_icon"));
			et_sms.setHint(context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.input_cellphone_code")));
		}
		initLisenter();
	}

	/**
	 * Registers this dialog as click handler for every clickable view; onClick tells them apart by
	 * resource id.
	 */
	private void initLisenter() {
		rlBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		tvSmsTimer.setOnClickListener(this);
		iv_clear2.setOnClickListener(this);
		tv_86.setOnClickListener(this);

		// Next stays enabled only while the account field has text, and its clear icon follows the
		// same rule.
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					nextTv.setEnabled(false);
					ivClear.setVisibility(View.GONE);
				} else {
					nextTv.setEnabled(true);
					ivClear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The code field's clear icon is shown only while that field has text.
		et_sms.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					iv_clear2.setVisibility(View.GONE);
				} else {
					iv_clear2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
		this.mOnRequesterSelectedListener = listener;
	}

	/**
	 * Ids are looked up by name at run time and are not constants, so views are matched in an
	 * if-chain instead of a switch.
	 */
	@Override
	public void onClick(View v) {
		// Back and close both dismiss this dialog and reopen the welcome dialog.
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
			dismiss();
			DialogUtil.openWelcomDialog(context);
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
			dismiss();
			DialogUtil.openWelcomDialog(context);
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
			// Checks run in order: empty account, empty code, email, then phone; text that fits
			// neither pattern gets the format toast and sends nothing.
			if ("".equals(phoneEt.getText().toString().trim())) {
				ToastShow.MakeTextAndShow(context, "手机号或邮箱不能为空！", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(et_sms.getText().toString().trim())) {
				ToastShow.MakeTextAndShow(context, "请输入验证码", Toast.LENGTH_SHORT);
			} else if (checkMail(phoneEt.getText().toString().trim())) {
				CountBean mCountBean = new CountBean();
				mCountBean.setC("login2");
				mCountBean.setAppId(AppId);
				mCountBean.setAppKey(AppKey);
				mCountBean.setEmail(phoneEt.getText().toString().trim());
				mCountBean.setCode(et_sms.getText().toString().trim());
				mCountBean.setT("16");
				mCountBean.setUuid(uuId);
				// The sign is appId + appKey + the literal "login" + type + email + code, hashed
				// to lowercase hex MD5; if encoding failed, the unhashed string would stay in
				// szSign.
				String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getEmail() + mCountBean.getCode();
				try {
					szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mCountBean.setSign(szSign);
				mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
				loadData(mCountBean, "email");
			} else if (checkPhone(phoneEt.getText().toString().trim())) {

				CountBean mCountBean = new CountBean();
				mCountBean.setC("login2");
				mCountBean.setAppId(AppId);
				mCountBean.setAppKey(AppKey);
				// The phone is sent with the area code in front, in place of any "86"/"+86" the phone
				// check let through. The area code is also sent on its own. Type "15" marks a phone reset.
				mCountBean.setP(ac + phoneEt.getText().toString().trim().replaceFirst("^\\+?86", ""));
				mCountBean.setAc(ac);
				mCountBean.setCode(et_sms.getText().toString().trim());
				mCountBean.setT("15");
				mCountBean.setUuid(uuId);
				// Same sign layout as the email branch but with the prefixed phone, e.g. ac "852"
				// and input "+8613800000000" give p "85213800000000".
				String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getCode();
				try {
					szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mCountBean.setSign(szSign);
				mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
				loadData(mCountBean, "phone");

			} else {
				ToastShow.MakeTextAndShow(context, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT);
			}

		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
			// Clearing through setText fires the watcher, which disables Next and hides this icon.
			phoneEt.setText("");
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer")) {
			// Phone is tested first here and email first on submit; an email needs "@" and a phone
			// cannot contain it, so the order does not change the result.
			if (checkPhone(phoneEt.getText().toString().trim())) {
				type = "6";
			} else if (checkMail(phoneEt.getText().toString().trim())) {
				type = "11";
			} else {
				ToastShow.MakeTextAndShow(context, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT);
				return;
			}
			// While the countdown runs isSend is false, so further taps send nothing and show no
			// message.
			if (isSend()) {
				loadDatasVerfy(type);
			}
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2")) {
			et_sms.setText("");
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_86")) {
			// The list opens only while the label shows a code; email mode empties it in
			// assignViews, so the list cannot be opened then.
			if (!TextUtils.isEmpty(tv_86.getText().toString())) {
				rlPhoneArea.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the saved "area_codes" string (empty if absent), turns it into a list with
	 * GameWrapper.strToList and hands it to the adapter.
	 */
	private void initListData() {
		String area_code = loginShared.getString("area_codes", "");
		List<String> strings = GameWrapper.strToList(area_code);
		accountAdapter.update(strings);
	}

	@Override
	public void cancelClick(String sessionId, String userName, String showName, String type) {

	}

	/**
	 * Called by the adapter when a row is picked: stores the code for later requests, hides the
	 * list and updates the label. Beans already built keep the old value, because ac is read when
	 * each bean is made.
	 */
	@Override
	public void contentClick(String areaCode) {
		ac = areaCode;
		rlPhoneArea.setVisibility(View.GONE);
		tv_86.setText("+" + ac);
	}

	/**
	 * Builds the code-request bean. Type "6" sends the ac-prefixed phone plus ac; any other type
	 * sends the trimmed email. This sign is appId + appKey + "login" + type + account + uuid, so
	 * it ends with the uuid, where the reset sign ends with the code.
	 */
	private void loadDatasVerfy(String type) {
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		String inputStr;
		if (type.equals("6")) {
			mCountBean.setP(ac + phoneEt.getText().toString().trim().replaceFirst("^\\+?86", ""));
			mCountBean.setAc(ac);
			inputStr = mCountBean.getP();
		} else {
			mCountBean.setEmail(phoneEt.getText().toString().trim());
			inputStr = mCountBean.getEmail();
		}
		mCountBean.setT(type);
		mCountBean.setSt("3");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + inputStr + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadSmsData(mCountBean, type);
	}

	/**
	 * Sends the code request off the UI thread, choosing the phone or email endpoint by type; any
	 * exception leaves the result null.
	 */
	private void loadSmsData(final CountBean bean, final String type) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					if (type.equals("6")) {
						templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					} else {
						templeDatas = service.loadNearbyListData(bean, ConstUtils.REQUEST_EMAIL_SMS);
					}
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if (context != null) {
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) {
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// Null gives a retry toast. Otherwise only the first element is read: status "1"
				// maps its error code to a message, and any other status starts a 60-second lock
				// with 1-second ticks.
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else {
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
					} else {
						setSend(false);
						timerCount(60000, 1000);
						ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.send_code_success")), Toast.LENGTH_SHORT);
					}
				}
			}
		}.execute();
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	/**
	 * Replaces the timer field on each call, so onStop cancels only the latest one. onTick keeps
	 * isSend false, and onFinish puts back the resend text and allows another request.
	 */
	private void timerCount(int totalMillis, int countDown) {
		timer = new CountDownTimer(totalMillis, countDown) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, e.g. 45300 ms remaining displays 45.
				tvSmsTimer.setText(String.valueOf(millisUntilFinished / 1000));
				setSend(false);
			}

			@Override
			public void onFinish() {
				tvSmsTimer.setText("重新发送");
				setSend(true);
			}
		}.start();
	}

	/**
	 * Submits the reset request; type "phone" selects FIND_PHONE_PWD, and any other value, "email"
	 * included, selects FIND_EMAIL_PWD.
	 */
	public void loadData(final CountBean bean, final String type) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					if (!TextUtils.isEmpty(type) && type.equals("phone")) {
						templeDatas = service.loadNearbyListData(bean, ConstUtils.FIND_PHONE_PWD);
					} else {
						templeDatas = service.loadNearbyListData(bean, ConstUtils.FIND_EMAIL_PWD);
					}
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if (context != null) {
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) {
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else {
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						// For email resets, a server message about phone format is replaced by an
						// email-format message; other messages are shown as they come.
						if (!TextUtils.isEmpty(type) && type.equals("email")) {
							if (!TextUtils.isEmpty(msg) && msg.contains("请输入正确的手机")) {
								ToastShow.MakeTextAndShow(context, "请输入正确的邮箱", Toast.LENGTH_SHORT);
							} else {
								ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
							}
						} else {
							ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
						}
					} else {
						// On success this dialog gives way to a login dialog: email opens
						// EmailLoginDialog, and phone opens LoginDialog with the number stripped
						// of a leading 86/+86, the "forget" marker and the current area code.
						if (!TextUtils.isEmpty(type) && type.equals("email")) {
							ToastShow.MakeTextAndShow(context, "已发送密码", Toast.LENGTH_SHORT);
							new EmailLoginDialog(context).show();
							dismiss();
						} else if (!TextUtils.isEmpty(type) && type.equals("phone")) {
							ToastShow.MakeTextAndShow(context, "已发送密码", Toast.LENGTH_SHORT);
							new LoginDialog(context, phoneEt.getText().toString().trim().replaceFirst("^\\+?86", ""), "forget", ac).show();
							dismiss();
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * Cancels the countdown so its callbacks stop updating the label after the dialog stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
	}

	private boolean checkMail(String mail) {
		return mail.matches("([a-zA-Z0-9]|[_.+-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}");
	}

	/**
	 * Optional "+86" or "86", then "1", a digit 1-9 and nine more digits, e.g. "+8613800000000"
	 * matches and "10000000000" fails on its second digit.
	 */
	private boolean checkPhone(String phone) {
		return phone.matches("((\\+86)|(86))?(1)[1-9]\\d{9}");
	}

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String str);
	}

}
