/*
 * Collects a real name and an ID card number in a bottom dialog and submits them as a signed
 * real-name verification request. assignViews looks up every view by resource name through
 * ResourceHelper and then wires the listeners, so onClick compares clicked ids against names
 * resolved at runtime. The next button leads to bindId, which checks the number's format and
 * checksum before sendRegistIDCard builds a CountBean, signs it with an MD5 hash and runs
 * DataService.activeBind on a background AsyncTask. A successful or already-verified result
 * broadcasts "wsm.bind.id", dismisses the dialog and records the verified flag in loginShared.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.ToastShow;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class BindIdDialog extends BaseBottomDialog implements View.OnClickListener {
	private ImageView ivBack;
	private RelativeLayout rlBack;
	private RelativeLayout rlClose;
	private EditText idEt;
	private EditText nameEt;
	private TextView nextTv;
	private ImageView iv_clear;
	private ImageView iv_clear2;
	private Context context;
	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

	public BindIdDialog(Context context) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(),  "R.layout.bind_id_dialog");
	}

	@Override
	public void assignViews() {
		rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
		ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(),
				"R.id.rl_close"));
		nameEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_name"));
		idEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_id"));
		nextTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),
				"R.id.tv_phone_next"));
		iv_clear=(ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		iv_clear2 = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(),
				"R.id.iv_clear2"));
		// rnclose is not declared in this class, so it comes from the base dialog. Only the values
		// 0 and 1 change visibility; any other value leaves both buttons as the layout defines
		// them.
		if (rnclose == 0) {
			rlClose.setVisibility(View.GONE);
			rlBack.setVisibility(View.GONE);
		} else if (rnclose == 1) {
			rlClose.setVisibility(View.VISIBLE);
			rlBack.setVisibility(View.VISIBLE);
		}
		// Listeners are attached only after every view has been found, because each
		// setOnClickListener call would fail on a view that is still null.
		initLisenter();
	}

	/**
	 * 事件监听
	 */
	private void initLisenter() {
		rlBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		iv_clear2.setOnClickListener(this);
		// The name field only toggles its clear icon. An empty name never disables the next
		// button.
		nameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s.toString())) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		idEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The next button is enabled exactly while the ID field has text, so bindId is
				// never reached with an empty number.
				if (TextUtils.isEmpty(s.toString())) {
					nextTv.setEnabled(false);
					iv_clear2.setVisibility(View.GONE);
				} else {
					nextTv.setEnabled(true);
					iv_clear2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setOnRequesterSelectedListener(
			WelcomeDialog.OnRequesterSelectedListener listener) {
		this.mOnRequesterSelectedListener = listener;
	}

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String phoneNum);
	}

	@Override
	public void onClick(View v) {
		// View ids come from ResourceHelper at runtime rather than compile-time R constants, so an
		// if-chain is used instead of a switch. Back and close do the same thing: they broadcast
		// "wsm.bind.id" and dismiss.
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
			Intent intent = new Intent("wsm.bind.id");
			context.sendBroadcast(intent);
			dismiss();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
			Intent intent = new Intent("wsm.bind.id");
			context.sendBroadcast(intent);
			dismiss();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
			bindId();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
			nameEt.setText("");
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2")) {
			idEt.setText("");
		} 
	}
	
	/**
	 * 校验身份证号后提交实名认证
	 */
	private void bindId() {
		// Pattern.matches must match the whole string, so only 15 characters (14 digits plus one
		// letter or digit) or 18 characters (17 digits plus one letter or digit) pass.
		String idRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
		if (!Pattern.matches(idRegex, idEt.getText().toString())) {
			ToastShow.MakeTextAndShow(context, "您输入的身份证不合法", Toast.LENGTH_SHORT);
		} else if (idEt.getText().length() == 18 && !checkCardid(idEt.getText().toString())) {
			ToastShow.MakeTextAndShow(context, "您输入的身份证不合法", Toast.LENGTH_SHORT);
		} else {
			sendRegistIDCard("13", nameEt.getText().toString(), idEt.getText()
					.toString());
		}

	}

	/**
	 * user_name, sessionId and propertiesInfo are not declared here and are read from the base
	 * dialog. The sign is the MD5 hex of appId, appKey, c, t, u and s concatenated in that order,
	 * followed by idcard and realname when both are present. The server presumably rebuilds the
	 * string in the same order, so reordering these fields would change the hash.
	 */
	private void sendRegistIDCard(String type, String idname, String idcard) {
		CountBean mIdentifyingCodeBean = new CountBean();
		mIdentifyingCodeBean.setC("member");
		mIdentifyingCodeBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
		mIdentifyingCodeBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
		mIdentifyingCodeBean.setT(type);
		mIdentifyingCodeBean.setU(user_name);
		mIdentifyingCodeBean.setS(sessionId);
		if (idname != null && idcard != null) {
			mIdentifyingCodeBean.setIdcard(idcard);// 身份证号
			mIdentifyingCodeBean.setRealname(idname);
		}
		// 生成sign
		String szSign = mIdentifyingCodeBean.getAppId()
				+ mIdentifyingCodeBean.getAppKey() + mIdentifyingCodeBean.getC()
				+ mIdentifyingCodeBean.getT() + mIdentifyingCodeBean.getU()
				+ mIdentifyingCodeBean.getS();
		if (idname != null && idcard != null) {
			szSign = szSign + mIdentifyingCodeBean.getIdcard()
					+ mIdentifyingCodeBean.getRealname();
		}
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mIdentifyingCodeBean.setSign(szSign);
		mIdentifyingCodeBean.setServiceUrl(GameWrapper
				.getServiceURL(context));
		// From bindId both strings come from getText().toString(), so they are non-null here and
		// loadData is the path taken.
		if (idname != null && idcard != null) {
			loadData(mIdentifyingCodeBean);
		} else {
			cancelRegisterIdCard(mIdentifyingCodeBean);
			DialogUtil.openLoginSuccessDialog(context);
	 	} 
	}

	private void cancelRegisterIdCard(final CountBean bean) {
		new AsyncTask<Void, Void, String>() {

			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					service = new DataServiceImpl();
					// An exception here leaves templeDatas null. That null reaches onPostExecute,
					// which ignores the result on this path.
					templeDatas = service.activeBind(bean);// 校验上传信息
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

			}
		}.execute();
	}

	/**
	 * 判断身份证是否合法
	 */
	private boolean checkCardid(String cardids) {
		// Lowercasing lets an uppercase 'X' check digit compare equal to the 'x' in y.
		String s = cardids.toLowerCase();
		int[] x = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };// 前17位的权
		char[] y = { '1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2' };// 11余数对应的最后一位
		int sum = 0;
		int length = s.length() - 1;
		// Each of the first 17 characters is weighted, the weighted sum is taken mod 11, and y
		// maps the remainder to the expected last character. For example, 12345678901234567 gives
		// a sum of 368, and 368 % 11 = 5, which maps to y[5] = '7'. So 123456789012345677 passes.
		for (int i = 0; i < length; i++) {
			int n= s.charAt(i) - '0';
			sum += x[i] * n;
		}
		sum = sum % 11;
		// length is the index of the last character, which is index 17 for the 18-character input
		// that bindId passes in.
		return s.toCharArray()[length] == y[sum];
	}

	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, String>() {

			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					service = new DataServiceImpl();
					// Any exception thrown by activeBind is caught here, so templeDatas stays null
					// and onPostExecute shows the retry toast.
					templeDatas = service.activeBind(bean);// 校验上传信息
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread, which is why toasts, sendBroadcast and
				// dismiss can be called directly here.
				super.onPostExecute(result);
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！",
							Toast.LENGTH_SHORT);
				} else {
					// Only "0" and "30023" close the dialog. Every other code keeps it open so the
					// user can correct the input, and any unlisted code falls through to the
					// generic failure toast.
					if ("0".equals(result)) {
						ToastShow.MakeTextAndShow(context, "认证成功",
								Toast.LENGTH_SHORT);
						Intent intent = new Intent("wsm.bind.id");
						context.sendBroadcast(intent);
						dismiss();
					} else if ("30023".equals(result)) {
						ToastShow.MakeTextAndShow(context, "已经完成实名认证！",
								Toast.LENGTH_SHORT);
						Intent intent = new Intent("wsm.bind.id");
						context.sendBroadcast(intent);
						dismiss();
					} else if ("1001".equals(result)) {
						ToastShow.MakeTextAndShow(context, "姓名和身份证号不一致！",
								Toast.LENGTH_SHORT);
					} else if ("30024".equals(result)) {
						ToastShow.MakeTextAndShow(context, "今日实名次数限制！",
								Toast.LENGTH_SHORT);
					} else if ("30034".equals(result)) {
						ToastShow.MakeTextAndShow(context, "身份证号码错误！",
								Toast.LENGTH_SHORT);
					} else {
						ToastShow.MakeTextAndShow(context, "认证失败！",
								Toast.LENGTH_SHORT);
					}
					// The verify_realname flag is written only for the two closing results. commit
					// writes synchronously on the UI thread.
					if ("0".equals(result) || "30023".equals(result)) {
						SharedPreferences.Editor edit = loginShared.edit();
						edit.putBoolean("verify_realname",true);
						edit.commit();
					}
				}
			}
		}.execute();

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the dialog always turns off the welcome background switch and clears the
		// show-background flag, whether the dialog closed by back, close or a successful
		// verification.
		GameWrapper.startWsmWelcomeBgSwitch(getContext(), false);
		GameWrapper.setIsShowBg(false);
	}
}
