/*
 * Asks for a phone number, checks it with the server and, when the server allows it, hands over to
 * the code-entry dialog. assignViews finds the views, fills the area-code list from the inherited
 * login preferences and sets close/back visibility from the type. The next button calls
 * judgeRegisterPhone, which builds and signs the request and passes it to loadData. loadData's
 * AsyncTask shows a progress dialog, calls the data service off the main thread, then on the main
 * thread stores the number and either opens the next dialog or shows a toast. The area code in ac
 * is state shared by these steps, and only contentClick changes it.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * Serves as its own click listener and as both AreaCodeAdapter callbacks; the adapter gets this
 * instance for both in assignViews.
 */
public class BindPhoneDialog extends BaseBottomDialog implements View.OnClickListener, AreaCodeAdapter.CancelClick, AreaCodeAdapter.ContentClick{
	
    private RelativeLayout rlBack;
    private ImageView ivBack;
    private RelativeLayout rlClose;
    private EditText phoneEt;
    private TextView nextTv;
    private TextView tv_86; 
    private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
    private Context context;
    private ImageView iv_clear;
    private LinearLayout rlPhoneArea;
    private AreaCodeAdapter accountAdapter;
    private ListView lv_account;
    /**
     * Area code without the plus sign. It starts at "86", is replaced when a list row is picked,
     * and is sent both in front of the number and on its own.
     */
    private String ac = "86";
    /**
     * Null when the one-argument constructor is used. Only the value "quick" changes behaviour: it
     * selects guesttelclose over telclose and changes how the code dialog is opened.
     */
    private String type;

	public BindPhoneDialog(Context context) {
		 super(context,  ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		 this.context = context;
	}
	public BindPhoneDialog(Context context, String type) {
		 super(context,  ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		 this.context = context;
		 this.type = type;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.bind_phone_dialog");
	}

	@Override
	public void assignViews() {
		// The adapter is created first so the ListView can take it and initListData can fill it
		// within this same call.
		accountAdapter = new AreaCodeAdapter(this, this);
        rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
        ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
        rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
        phoneEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
        nextTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
        tv_86 = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_86"));
        iv_clear = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
		rlPhoneArea = (LinearLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_phone_area"));
	    lv_account = (ListView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_account")); // 下拉list
		lv_account.setAdapter(accountAdapter);
		initListData();
		
		// Tapping the area-code label only shows the list; contentClick hides it again after a
		// pick.
		tv_86.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlPhoneArea.setVisibility(View.VISIBLE);
			}
		});
		
        phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next stays disabled while the field is empty, so a click cannot reach
                // judgeRegisterPhone with no text. Whitespace-only text still enables it and is
                // trimmed to an empty number on click.
                if (TextUtils.isEmpty(s.toString())) {
                	nextTv.setEnabled(false);
                	iv_clear.setVisibility(View.GONE);
                } else {
                	nextTv.setEnabled(true);
                	iv_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
         // Visibility flags come from the base class: 0 hides both close and back, 1 shows both,
         // and any other value leaves them as the layout sets them. "quick" reads guesttelclose
         // and every other type reads telclose.
         if(!TextUtils.isEmpty(type) && type.equals("quick")){
        	 if (guesttelclose == 0) {
        		 rlClose.setVisibility(View.GONE);
        		 rlBack.setVisibility(View.GONE);
			}else if(guesttelclose == 1){
				rlClose.setVisibility(View.VISIBLE);
				rlBack.setVisibility(View.VISIBLE);
			}
         }else{
        	 if (telclose == 0) {
        		 rlClose.setVisibility(View.GONE);
        		 rlBack.setVisibility(View.GONE);
			}else if(telclose == 1){
				rlClose.setVisibility(View.VISIBLE);
				rlBack.setVisibility(View.VISIBLE);
			}
         }
         
        initLisenter();
	}
	
	/**
	 * Called last in assignViews, after every view is found. A click on phoneEt reaches the empty
	 * branch of onClick.
	 */
	private void initLisenter() {
        rlBack.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        phoneEt.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
        mOnRequesterSelectedListener = listener;
    }
    
	/**
	 * Reads the saved area_codes string from the inherited login preferences, with an empty
	 * default when it was never saved, and lets GameWrapper.strToList turn it into the dropdown
	 * rows.
	 */
	private void initListData() {
		String area_code = loginShared.getString("area_codes", "");
		List<String> strings = GameWrapper.strToList(area_code);
		accountAdapter.update(strings);
	}

	@Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
        	// Whatever the type, leaving shows the login-success tip and a toast and then
        	// dismisses, so closing here finishes as a login without a bound number.
        	if(!TextUtils.isEmpty(type) && type.equals("quick")){
        		DialogUtil.openLoginSuccessDialog(context);
        		ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
        		dismiss();
        	}else{
        		DialogUtil.openLoginSuccessDialog(context);
        		ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
        		dismiss();
        	}
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
        	if(!TextUtils.isEmpty(type) && type.equals("quick")){
        		DialogUtil.openLoginSuccessDialog(context);
        		ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT );
        		dismiss();
			}else{
				DialogUtil.openLoginSuccessDialog(context);
				ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
        		dismiss();
			}
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {
        	
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
        	// The number is sent trimmed, as the code dialog later gets it.
        	String phone = phoneEt.getText().toString().trim();
        	judgeRegisterPhone(phone);
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
        	phoneEt.setText("");
        }
    }
	
	/**
	 * Builds the ConstUtils.LOGIN_REQUEST_PHONE_SMS request: command "login2", t "6", st "2", and
	 * p as the number with the area code in front. For example, ac "86" and phone "5551234" give p
	 * "865551234".
	 */
	private void judgeRegisterPhone(String phone) {
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac + phone);
		mCountBean.setAc(ac);
		mCountBean.setT("6");
		mCountBean.setSt("2");
		mCountBean.setUuid(uuId);
		// sign=md5(appid+appkey+"login"+t+p+uuid)
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getUuid();

		try {
			// UTF-8 is always supported on the Java platform, so the catch is not expected to run.
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));

		loadData(mCountBean);
	}

	@Override
	public void cancelClick(String sessionId, String userName,
			String showName, String type) {
		
	}
	/**
	 * Called by the adapter with the picked code. The label shows it with a plus, so "852" is
	 * shown as "+852".
	 */
	@Override
	public void contentClick(String areaCode) {
		ac = areaCode;
		rlPhoneArea.setVisibility(View.GONE);
		tv_86.setText("+" + ac);
	}
	
	/**
	 * bean is final and built before the task starts, so the task uses the values that were sent,
	 * not the current field text.
	 */
	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					Log.d("devtrace", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}

				return templeDatas;
			};
			
			// Runs on the main thread before doInBackground. onPostExecute dismisses the progress
			// dialog on every outcome.
			@Override
			protected void onPreExecute() {
				if (context != null) {
					// 加载中的对话框
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				// Done before any branch, so it also happens on failures.
				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) {
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// null means no response or an exception. Status "1" is a server error whose code
				// ErrorCodeUtils turns into a message. Any other status is handled as success.
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else if (result.get(0).getStatus().equals("1")) {
					String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
					Log.e("LoginFragment", msg);
					ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT );

				} else {
					// bindphone stores the full p with the area code in front, e.g. "865551234",
					// not the bare number.
					String phone = bean.getP();
					SharedPreferences.Editor yamiLoginsharededitor = loginShared.edit();
					yamiLoginsharededitor.putString("bindphone", phone);
					// commit writes synchronously, so the value is saved before the next dialog
					// opens.
					yamiLoginsharededitor.commit();
					result.get(0).getTel_status();
					int need_create = result.get(0).getNeed_create();
					// Only need_create 1 moves on to code entry; any other value shows the
					// already-bound toast and keeps this dialog open.
					if (need_create == 1) {
						// Dismissed before the next dialog is shown, so only one of them stays on
						// screen.
						dismiss();
						if(!TextUtils.isEmpty(type) && type.equals("quick")){
							// The number and area code the server checked are passed on, so an
							// edit made during the request does not change them. The area code goes
							// separately, not inside the number. Only the "quick" path builds the
							// dialog directly, so the type is carried along.
							BindPhoneCodeDialog codeDialog = new BindPhoneCodeDialog(context, phone.substring(bean.getAc().length()), type, bean.getAc());
							codeDialog.show();
						}else{
							// The area code is stripped by its length: p "865551234" with ac "86"
							// gives "5551234". The quick path above splits the number the same
							// way.
							DialogUtil.openBindPhoneCodeDialog(context, phone.substring(bean.getAc().length()), bean.getAc());
						}
					}else{
						ToastShow.MakeTextAndShow(context,"当前手机号已经被绑定，请使用未绑定过的手机号进行绑定!", Toast.LENGTH_SHORT);
					}
				}
			}
		}.execute();
	}

	/**
	 * Has the same single-method shape as WelcomeDialog.OnRequesterSelectedListener, which is the
	 * type the field and setter use.
	 */
	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String requester);
	}

}
