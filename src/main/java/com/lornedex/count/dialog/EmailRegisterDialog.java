/*
 * Collects an email and a password for a new email account and checks them locally before any
 * network call. A valid pair starts two chained AsyncTasks: jugeEmailRegister asks the server
 * whether the address is taken (ConstUtils.REGISTER_EMAIL_IS), and only if it is free does
 * emailRegisterSmsCode request a verification code (ConstUtils.REQUEST_EMAIL_SMS). When the code
 * request succeeds, this dialog closes and DialogUtil opens the next register dialog with the
 * email and raw password. The email and emailPsw fields are captured on the next click and shared
 * by both requests and that hand-off. Back and close return to EmailLoginDialog.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class EmailRegisterDialog extends BaseBottomDialog implements View.OnClickListener {
    private RelativeLayout rlBack;
    private ImageView ivBack;
    private RelativeLayout rlClose;
    private TextView nextTv;
    private ImageView unWatchPsw;
    private ImageView ivClear;
    private EditText et_email;
    private EditText et_psw;
    private String email = "";
    private String emailPsw = "";

    private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
    /**
     * Kept apart from getContext() so the AsyncTask callbacks and the dialogs opened after
     * dismiss() use the constructor's context.
     */
    private Context context;

    /**
     * Unlike the login prepare dialog, no email is passed in; both fields start empty and are
     * typed here.
     */
    public EmailRegisterDialog(Context context) {
        super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
        this.context = context;
    }

    @Override
    protected int setLayoutResourceID() {
        return ResourceHelper.getIdentifier(getContext(), "R.layout.email_register_dialog");
    }

    @Override
    public void assignViews() {
        //头部导航
        rlBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
        ivBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
        rlClose = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));

        et_email = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_email"));
        et_psw = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_psw"));
        nextTv = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
        unWatchPsw = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_psw_unwatch_new"));
        ivClear = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
        // The eye icon starts on the bukejian image; the toggle in onClick swaps image and masking
        // together from then on.
        unWatchPsw.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.bukejian"));
        initLisenter();
    }

    private void initLisenter() {
        rlBack.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        nextTv.setOnClickListener(this);

        unWatchPsw.setOnClickListener(this);
        ivClear.setOnClickListener(this);

        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(et_psw.getText().toString().trim())) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
                // The clear icon follows the untrimmed email text, so it appears even for spaces
                // only, unlike the button rule above.
                if (TextUtils.isEmpty(s.toString())) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(et_email.getText().toString().trim())) {
                    nextTv.setEnabled(true);
                } else {
                    nextTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
        this.mOnRequesterSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
            dismiss();
            new EmailLoginDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
            dismiss();
            new EmailLoginDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
            // Values are captured only on this click, so typing after it does not change what the
            // chained requests and the next dialog receive.
            email = et_email.getText().toString().trim();
            emailPsw = et_psw.getText().toString().trim();
            boolean isEmail = checkMail(email);

            // Length is checked first, so a short password is reported even when the email is also
            // malformed. It counts chars after trimming: 5 is rejected, 6 and 16 pass, 17 is
            // rejected.
            if (emailPsw.length() < 6 || emailPsw.length() > 16) {
                Toast.makeText(context, "密码长度应在6位以上16位以下！", Toast.LENGTH_SHORT).show();
            } else {
                // Only an address that passes checkMail reaches the network, and the first request
                // only checks whether it is already registered.
                if (isEmail) {
                    jugeEmailRegister();
                } else {
                    ToastShow.MakeTextAndShow(context, "请输入正确的邮箱号!", Toast.LENGTH_SHORT);
                }
            }
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {

        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_psw_unwatch_new")) {
            // The check compares by identity with the shared singleton instance; any other
            // transformation takes the else branch and masks the text. Setting the selection to
            // the text length keeps the cursor at the end after the switch.
            if (et_psw.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                unWatchPsw.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.psw_unwatch"));

                et_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                et_psw.setSelection(et_psw.getText().toString().length());
            } else {
                unWatchPsw.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.bukejian"));

                et_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                et_psw.setSelection(et_psw.getText().toString().length());
            }
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
            // This clear icon empties only the email field, matching the email watcher that shows
            // it.
            et_email.setText("");
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear2")) {
            et_psw.setText("");
        }
    }

    /**
     * Requests a verification code for the address. The sign is the MD5 of AppId + AppKey +
     * "login" + t + email + uuId; st is sent on the bean but is not part of the sign. It runs only
     * from the success path of loadEmailData, after the address was reported free.
     */
    private void emailRegisterSmsCode() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setEmail(email);
        mCountBean.setT("11");
        mCountBean.setUuid(uuId);
        mCountBean.setSt("1");

        String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
                + "login" + mCountBean.getT() + mCountBean.getEmail() + mCountBean.getUuid();
        try {
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadData(mCountBean);
    }

    private void jugeEmailRegister() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setEmail(email);
        mCountBean.setT("17");
        mCountBean.setUuid(uuId);
        String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
                + "login" + mCountBean.getT() + mCountBean.getEmail();
        try {
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadEmailData(mCountBean);
    }

    /**
     * Same AsyncTask pattern as loadData, but its success path dismisses nothing and starts the
     * second request, so the progress dialog is hidden and then shown again between the two calls.
     */
    private void loadEmailData(CountBean bean) {
        AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.REGISTER_EMAIL_IS);
                    Log.d("guoliuya", "快速游戏");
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
                if (context != null) {
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                if (result == null) {
                    ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    String status = result.get(0).getStatus();
                    //status = 1说明服务器返回数据有错，提示给玩家并提出重试！
                    if (status.equals("1")) {
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // An email_exist of 1 stops the flow with a message and leaves the dialog
                        // open; any other value starts the code request.
                        int email_exist = result.get(0).getEmail_exist();
                        if (email_exist == 1) {//1代表 该邮箱已被注册
                            ToastShow.MakeTextAndShow(context, "该邮箱已被注册", Toast.LENGTH_SHORT);
                        } else {//邮箱未注册，请求邮箱验证码
                            emailRegisterSmsCode();
                        }
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * On a non-error reply this dialog is dismissed before the next one opens, which receives the
     * captured email and the plain, unhashed password; on error or null it stays open for another
     * attempt.
     */
    private void loadData(CountBean bean) {
        AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.REQUEST_EMAIL_SMS);
                    Log.d("guoliuya", "快速游戏");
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
                // Unlike loadEmailData, this callback sets the pause tag, and does so for every
                // outcome.
                SharePreUtil.setOnPauseTag(true, context);
                if (context != null) {
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                if (result == null) {
                    ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    String status = result.get(0).getStatus();
                    //status = 1说明服务器返回数据有错，提示给玩家并提出重试！
                    if (status.equals("1")) {
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginFragment", msg);
                        ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
                    } else {
                        if (status.equals("1")) {
                            String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {

                            dismiss();
                            DialogUtil.openEmailRegisterPreDialog(context, email, emailPsw);
                        }
                    }
                }
            }
        };
        task.execute();
    }

    private boolean checkMail(String mail) {
        String regex = "([a-zA-Z0-9]|[_.+-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}";
        return mail.matches(regex);
    }

    /**
     * 实现点击对话框回调
     */
    public interface OnRequesterSelectedListener {
        /**
         * 点击按钮的回调方法
         */
        public void onRequesterSelected(String gameName);
    }
}
