/*
 * Asks for an email address, checks its format on the device, then asks the server whether it is
 * registered. A registered address leads on to the email prepare dialog; an unknown one gets a
 * toast. The next button runs checkMail, then judgeEmail signs a request and loadData sends it on
 * an AsyncTask. The email field carries the trimmed address from the click to the server reply,
 * and mType only affects where back and close return.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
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

/**
 * 登录邮箱
 * 1. 输入邮箱
 * 2. 如果没有注册，提示先注册
 * 3. 如果已存在，进入邮箱登录准备页
 */
public class EmailLoginDialog extends BaseBottomDialog implements View.OnClickListener {

    private RelativeLayout rlBack;
    private ImageView ivBack;
    private RelativeLayout rlClose;
    /**
     * Holds the email address even though the field and its view id are named et_phone.
     */
    private EditText et_phone; 
    private TextView tv_phone_next; 
    private TextView tv_register_email;
    private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
    private Context context;
    private ImageView iv_clear;
    /**
     * Set to the trimmed field text on each next click. judgeEmail reads it, and so does the
     * success branch of loadData, so it is the same value that was sent.
     */
    private String email = ""; 
    /**
     * "" when the one-argument constructor is used; only "change" alters behaviour, by being
     * passed on to a new WelcomeDialog.
     */
    private String mType = ""; 

	public EmailLoginDialog(Context context) {
		 super(context,  ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		 this.context = context;
	}
	
	public EmailLoginDialog(Context context, String type) {
		 super(context,  ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		 this.context = context;
		 this.mType = type;
	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.email_login_dialog");
	}

	@Override
	public void assignViews() {
        rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
        ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
        rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
        tv_phone_next = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
        et_phone = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
        tv_register_email = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_register_email"));
        iv_clear = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
        // Called after every view is found, since it attaches listeners to each of them.
        initLisenter();
       
	}
	
	private void initLisenter() {
        rlBack.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        tv_phone_next.setOnClickListener(this);
        tv_register_email.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {

			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables next, even clearing the field. Empty or badly formed addresses
                // are stopped by checkMail on click instead.
                tv_phone_next.setEnabled(true);
                if (TextUtils.isEmpty(s.toString())) {
                	iv_clear.setVisibility(View.GONE);
                } else {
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
    }

    public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
        mOnRequesterSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Back and close act the same: dismiss first, then open a welcome dialog, keeping the
        // "change" type when it is set.
        if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
        	dismiss();
        	if(!TextUtils.isEmpty(mType) && mType.equals("change")){
        		WelcomeDialog welcomeDialog = new WelcomeDialog(context, mType);
        		welcomeDialog.show();
        	} else{
        		DialogUtil.openWelcomDialog(context);
        	}
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
        	dismiss();
        	if(!TextUtils.isEmpty(mType) && mType.equals("change")){
        		WelcomeDialog welcomeDialog = new WelcomeDialog(context, mType);
        		welcomeDialog.show();
        	} else{
        		DialogUtil.openWelcomDialog(context);
        	}
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {
        	
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
        	email = et_phone.getText().toString().trim();
        	boolean isEmail = checkMail(email);
        	if (isEmail) {
        		judgeEmail();
			}else{
				ToastShow.MakeTextAndShow(context, "请输入正确的邮箱账号!", Toast.LENGTH_SHORT);
			}
        }  else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_register_email")) {
        	// Dismisses before opening registration, so the two dialogs are not shown together.
        	dismiss();
        	DialogUtil.openEmailRegisterDialog(context);
        }  else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
        	et_phone.setText("");
        }
    }
	
	/**
	 * Builds the ConstUtils.REGISTER_EMAIL_IS request: command "login2", t "17", the email and the
	 * uuid. Unlike the phone request, no p or area code is set.
	 */
	private void judgeEmail() {
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setEmail(email);
		mCountBean.setT("17");
		mCountBean.setUuid(uuId);
		// sign=md5(appid+appkey+"login"+t+email)
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getEmail();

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
	 * The request runs in an AsyncTask: a progress dialog before, the service call in the
	 * background, and the result handled on the main thread.
	 */
	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.REGISTER_EMAIL_IS);
					Log.d("devtrace", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}

				return templeDatas;
			};
			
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
				// Done before the result is checked, so it happens on every outcome.
				SharePreUtil.setOnPauseTag(true, context);
				if (context != null) {
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null) {
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				} else if (result.get(0).getStatus().equals("1")) {
					String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					// Only email_exist 1 moves on; any other value shows the not-registered toast
					// and leaves this dialog open.
					int email_exist = result.get(0).getEmail_exist();
					if (email_exist == 1) { // 邮箱已注册
						dismiss();
						DialogUtil.openEmailPrepareDialog(context, email);
					}else{
						ToastShow.MakeTextAndShow(context, "该邮箱未注册，请先注册！", Toast.LENGTH_SHORT);
					}
				}
			}
		}.execute();
	}
	
	private boolean checkMail(String mail) {
		boolean checked = false;
		String regex = "([a-zA-Z0-9]|[_.+-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}";
		if (mail.matches(regex)) {
			checked = true;
		}
		return checked;
	}
	
	/**
	 * Has the same single-method shape as WelcomeDialog.OnRequesterSelectedListener, which is the
	 * type the field and setter use.
	 */
	public interface OnRequesterSelectedListener {
		void onRequesterSelected(String requester);
	}

}
