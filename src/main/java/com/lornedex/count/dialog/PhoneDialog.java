/*
 * Collects a phone number and area code in a bottom dialog, asks the server how that number can
 * log in, and hands off to the next login dialog according to the reply. The area-code list comes
 * from stored preferences, and picking a code updates the field ac, which both the request and the
 * next dialog use. Tapping next builds a signed CountBean in judgeRegisterPhone and passes it to
 * loadData. loadData's background task calls DataServiceImpl and routes the reply on the UI
 * thread. Back and close both return to the welcome dialog.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.os.AsyncTask;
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

public class PhoneDialog extends BaseBottomDialog implements
		View.OnClickListener, AreaCodeAdapter.CancelClick, AreaCodeAdapter.ContentClick {

	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String mCurrentAccount);
	}
	private Context context;
	private ImageView iv_clear;
	private TextView tv8666;
	private LinearLayout rlPhoneArea;
	private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
	private ListView lv_account;
	private AreaCodeAdapter accountAdapter;


	private RelativeLayout rlBack;
	private ImageView ivBack;
	private RelativeLayout rlClose;
	private EditText phoneEt;
	private TextView nextTv;
	/**
	 * Empty unless the two-argument constructor is used. Only the value "change" alters where back
	 * and close lead.
	 */
	private String mType = "";

	/**
	 * Area code without a plus sign, starting at 86. contentClick replaces it. It prefixes the
	 * phone number in the request and is passed on to the next dialog.
	 */
	private String ac = "86";

	public PhoneDialog(Context context) {
		super(context, ResourceHelper.getResource(context,
				"R.style.no_animation_dialog"));
		this.context = context;
	}

	public PhoneDialog(Context context, String type) {
		super(context, ResourceHelper.getResource(context,
				"R.style.no_animation_dialog"));
		this.context = context;
		this.mType = type;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.phone_fragment");
	}

	@Override
	public void assignViews() {
		// The dialog serves as both adapter callbacks, so row taps in the area list arrive at
		// cancelClick and contentClick below.
		accountAdapter = new AreaCodeAdapter(this, this);
		rlBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
		ivBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
		phoneEt = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
		nextTv = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
		iv_clear = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		tv8666 = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_8666"));
		rlPhoneArea = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_phone_area"));
		lv_account = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_account"));
		lv_account.setAdapter(accountAdapter);
		initListData();
		initLisenter();
	}

	/**
	 * Fills the area-code list from the "area_codes" string kept in loginShared, split into items
	 * by GameWrapper.strToList.
	 */
	private void initListData() {
		String area_code = loginShared.getString("area_codes", "");
		List<String> strings = GameWrapper.strToList(area_code);
		accountAdapter.update(strings);
	}

	private void initLisenter() {
		rlBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		tv8666.setOnClickListener(this);
		
		// Keeps the next button and the clear icon in step with the field. Both are usable only
		// while it holds at least one character, so clearing it through iv_clear also disables
		// next.
		phoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if (TextUtils.isEmpty(s.toString())) {
					nextTv.setEnabled(false);
					iv_clear.setVisibility(View.GONE);
				} else {
					nextTv.setEnabled(true);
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

	public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener) {
		this.mOnRequesterSelectedListener = mOnRequesterSelectedListener;
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name on every click, and each branch compares against
		// the id resolved at that moment.
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {

			// Back and close behave the same way. The dialog dismisses first, then either reopens
			// WelcomeDialog with mType "change" or opens the default welcome dialog through
			// DialogUtil.
			dismiss();
			if (!TextUtils.isEmpty(mType)&&mType.equals("change")){
				new WelcomeDialog(context, mType).show();
			} else {
				DialogUtil.openWelcomDialog(context);

			}

		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
			dismiss();
			if (!TextUtils.isEmpty(mType)&&mType.equals("change")){
				new WelcomeDialog(context, mType).show();
			} else {
				DialogUtil.openWelcomDialog(context);

			}

		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {
			// clicking the input field itself needs no action
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
			// The raw, untrimmed text is sent. The watcher disables next once the field is
			// emptied.
			String phone = phoneEt.getText().toString();
			judgeRegisterPhone(phone);
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
			phoneEt.setText("");
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_8666")) {
			// Only opens the area-code panel. It closes again in contentClick after a code is
			// picked.
			rlPhoneArea.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 判断已注册的手机号
	 */
	private void judgeRegisterPhone(String phone) {
		// Builds the phone request with command login2, t "6" and st "1". p is the area code
		// followed directly by the number, so ac "86" and phone "5551234" give p "865551234".
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac + phone);
		mCountBean.setAc(ac);
		mCountBean.setT("6");
		mCountBean.setSt("1");
		mCountBean.setUuid(uuId);
		// The sign is the MD5 hex of appId, appKey, the literal "login", t, p and uuid, joined in
		// that order with no separators. Changing t, p or uuid after this point would leave the
		// sign out of step with the fields sent.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadData(mCountBean);
	}


	@Override
	public void cancelClick(String sessionId, String userName, String showName, String type) {

	}

	/**
	 * Called by the adapter when an area-code row is tapped. For "852", ac becomes "852", the
	 * panel hides, the label reads "+852" and the next request's p starts with 852.
	 */
	@Override
	public void contentClick(String areaCode) {
		ac = areaCode;
		rlPhoneArea.setVisibility(View.GONE);
		tv8666.setText("+" + ac);
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground calls the data service off the UI
	 * thread, and onPostExecute routes the reply back on the UI thread.
	 */
	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;
			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					// 调用DataService实现数据的访问
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					// Any failure is only printed and leaves templeDatas null, so onPostExecute
					// treats it like an empty reply.
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if(context != null){
					ProgressDialogUtil.showProgressDialog(context);
				}
				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(final List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context != null){
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// A null result shows a retry toast and leaves this dialog open for another
				// attempt.
				if(result == null){
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}else{
					// Only the first entry of the result is read, and status "1" marks an error.
					if (result.get(0).getStatus().equals("1")) {//错误
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						// Error code 60002 is the one error that leaves this dialog: it opens the
						// login dialog in "forget" mode with the number and area code. Every other
						// code only shows the parsed message.
						if(result.get(0).getError_code().equals("60002")){
							dismiss();
							// The number is read again from the field and trimmed, so it reflects
							// the field at reply time rather than the exact text that was sent.
							DialogUtil.openLoginDialog(context, phoneEt.getText().toString().trim(), "forget", ac);
						}else {
							ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
						}
						
					}else {
						ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.send_code_success")), Toast.LENGTH_SHORT);
						int need_create = result.get(0).getNeed_create();
						// need_create equal to 1 leads to the SMS login dialog, and any other
						// value leads to the ordinary login dialog. Both get the trimmed number
						// and ac.
						if (need_create == 1) {
							dismiss();
							DialogUtil.openSmsLoginDialog(context, phoneEt.getText().toString().trim(), ac);
						}else {
							dismiss();
							DialogUtil.openLoginDialog(context, phoneEt.getText().toString().trim(), ac);

						}

					}
				}

			}

		}.execute();
	}

}
