/*
 * Shows the second step of email login: the address chosen earlier is displayed and the user types
 * only a password. Pressing next MD5-hashes the password, builds a signed CountBean and sends it
 * from an AsyncTask through DataServiceImpl with ConstUtils.LOGIN_EMAIL. A successful reply is
 * stored both as a row through DownLoadDao and in the inherited loginShared preferences, then
 * either the bind-phone dialog or the login-success dialog opens. Back and close both dismiss this
 * dialog and reopen EmailLoginDialog. assignViews wires every click listener, so no control
 * responds until it has run.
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

public class EmailLoginPrepareDialog extends BaseBottomDialog implements View.OnClickListener {
    private RelativeLayout rlBack;
    private ImageView ivBack;
    private RelativeLayout rlClose;
    private TextView nextTv;
    private TextView tv_login_phone;
    private EditText et_pwd;
    private TextView tv_email_forget;
    /**
     * Fixed at construction and used by the request, the on-screen label and the forget-password
     * dialog; emailPwd holds the trimmed raw password only until emailLogin hashes it.
     */
    private String email = "";
    private String emailPwd = "";
    private ImageView iv_clear;

    private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;
    /**
     * Kept apart from getContext() so the dialogs opened after dismiss() and the AsyncTask
     * callbacks use the context given to the constructor.
     */
    private Context context;

    /**
     * Nothing here checks the format of the address; it is shown and sent exactly as given.
     */
    public EmailLoginPrepareDialog(Context context, String email) {
        super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
        this.context = context;
        this.email = email;
    }

    @Override
    protected int setLayoutResourceID() {
        return ResourceHelper.getIdentifier(getContext(), "R.layout.email_prepare_dialog");
    }

    @Override
    public void assignViews() {
        //头部导航
        rlBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
        ivBack = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
        rlClose = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
        nextTv = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));

        // et_pwd is bound to the view with id R.id.et_phone, so in this layout that id names the
        // password box.
        et_pwd = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));

        tv_login_phone = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone"));
        tv_email_forget = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_email_forget"));
        iv_clear = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
        tv_login_phone.setText("即将登录邮箱账号："+email);

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is not trimmed here, so the clear icon shows for any character,
                // including a single typed space, and hides only when the box is fully empty.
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
        // Listeners are attached only after every findViewById above, so each view initLisenter
        // touches has already been looked up.
        initLisenter();
    }

    private void initLisenter() {
        rlBack.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        tv_email_forget.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
        this.mOnRequesterSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through ResourceHelper on every click and compared as runtime
        // ints, so each branch depends on that name existing in the layout.
        if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
            dismiss();
            // Back and close act the same: this dialog goes away and a fresh EmailLoginDialog is
            // built with GameWrapper.getMtype(), so the typed password is dropped.
            new EmailLoginDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
            dismiss();
            new EmailLoginDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
            // The password is trimmed, so leading or trailing spaces are never sent; an empty box
            // still reaches emailLogin and the MD5 of the empty string is sent.
            emailPwd = et_pwd.getText().toString().trim();
            emailLogin();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {

        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_email_forget")) {
            // The forget-password dialog receives the same email; it is shown before this one is
            // dismissed.
            new ForgetPwdDialog(context, email, "").show();
            dismiss();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
            et_pwd.setText("");
        }
    }

    private void emailLogin() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setPwd(DigestUtils.md5Hex(emailPwd));
        mCountBean.setEmail(email);
        mCountBean.setT("10");
        mCountBean.setUuid(uuId);

        String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
                + "login" + mCountBean.getT() + mCountBean.getEmail() + mCountBean.getPwd() + mCountBean.getUuid();
        // UTF-8 is always available on the Java platform, so the catch should not run; if it did,
        // szSign would keep the unhashed concatenation.
        try {
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadLoginEmailData(mCountBean);
    }


    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground makes the network
     * call, and onPostExecute hides the progress and handles the reply on the UI thread. Any
     * exception in the call is swallowed and leaves templeDatas null, which onPostExecute reports
     * as a retry-later toast.
     */
    private void loadLoginEmailData(CountBean bean) {
        AsyncTask<Void, Void, List<FeedbackInfoBean>> task = new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_EMAIL);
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
                // Set before any branch, so the pause tag is set for failure, error and success
                // alike.
                SharePreUtil.setOnPauseTag(true, context);
                if (context != null) {
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                // Null means the call threw or returned nothing; on a non-null list only element 0
                // is ever read, so the service must return at least one entry.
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
                        //存入数据库
                        if (!TextUtils.isEmpty(result.get(0).getSessionid())) {
                            // The account row is written only when a session id came back, with
                            // the email as its show name and type "email".
                            DownLoadDao dao = new DownLoadDao(context);
                            AccountBean accountBean = new AccountBean();
                            accountBean.setSessionId(result.get(0).getSessionid());
                            accountBean.setUserName(result.get(0).getUser_name());
                            accountBean.setShowName(result.get(0).getEmail());
                            accountBean.setType("email");

                            // When isExist finds the user name, deleteInfobyName is called with
                            // the show name (the email) before addInfo inserts the new row.
                            boolean exist = dao.isExist(result.get(0).getUser_name());
                            if (exist) {
                                dao.deleteInfobyName(accountBean.getShowName());
                                dao.close();
                            }
                            dao.addInfo(accountBean);
                            dao.close();
                        }
                        // Preferences are written even when the session id was empty, in which
                        // case that empty value is stored; the timestamp records the moment this
                        // reply was handled.
                        SharedPreferences.Editor edit = loginShared.edit();
                        edit.putString("emailsessionid", result.get(0).getSessionid());

                        //当前系统的毫秒数
                        long emailCurrentTime = System.currentTimeMillis();

                        edit.putLong("emailCurrentTime", emailCurrentTime);

                        edit.putString("pwd", bean.getP());
                        edit.putString("uin", result.get(0).getUin());
                        edit.putString("email_status", result.get(0).getEmail_status());
                        edit.putString("tel_status", result.get(0).getTel_status());
                        edit.putString("phone", result.get(0).getTel_number());
                        edit.putString("email", result.get(0).getEmail());
                        edit.putString("email_user_name", result.get(0).getUser_name());
                        edit.putString("mt", result.get(0).getMt());
                        edit.putInt("verify_realname", result.get(0).getVerify_realname());

                        edit.putInt("rnclose", result.get(0).getRnclose());
                        edit.putInt("telclose", result.get(0).getTelclose());
                        edit.putInt("guesttelclose", result.get(0).getGuesttelclose());

                        edit.putInt("show_switch", result.get(0).getShow_switch());

                        // The two flags are written as a pair here, phone false and email true,
                        // marking email as the method of this login.
                        edit.putBoolean("phoneLogin", false);
                        edit.putBoolean("emailLogin", true);
                        // commit() writes synchronously, so the values are stored before the next
                        // dialog is opened below.
                        edit.commit();

                        //************************************判断是否需要强制手机绑定的逻辑***********************************
                        int telForce = result.get(0).getTelforce();
                        int verify_realname = result.get(0).getVerify_realname();
                        // A telforce of 1 opens the bind-phone dialog instead of the success
                        // dialog. Both paths dismiss this dialog, while the error and null paths
                        // leave it open so the user can retry.
                        if (telForce == 1) {//强制绑定
                            DialogUtil.openBindPhoneDialog(context);
                            dismiss();
                        } else {
                            //弹出登录成功对话框
                            DialogUtil.openLoginSuccessDialog(context);
                            ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
                            dismiss();
                        }

                    }
                }
            }
        };
        task.execute();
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
