/*
 * Runs the second step of a phone login: the user types the SMS code sent to a number chosen
 * earlier and confirms it. The constructor keeps the number and area code. assignViews binds the
 * views, wires the listeners and starts a 60-second resend countdown, and onClick routes every
 * tap. A resend tap goes through loadDatasVerfy and then loadSmsData, while the confirm tap goes
 * through registerPhoneMethod and then loadData; each builds a CountBean with an MD5 sign and
 * sends it on an AsyncTask. The isSend flag is shared between onClick and the timer callbacks, so
 * a resend is allowed only after the countdown ends.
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

public class SmsLoginDialog extends BaseBottomDialog implements View.OnClickListener{

    private RelativeLayout rlBack;
    private ImageView ivBack, iv_clear;

    private RelativeLayout rlClose;

    private EditText phoneEt;

    private TextView nextTv, privacypolicy, servicepolicy;
    private TextView tvLoginPhone;
    private TextView tvSmsTimer;
    private CheckBox checkBox;
    /**
     * National number without the area code; it is joined to ac to form the request's P value, so
     * ac 86 and phone 123 give 86123.
     */
    private String phone = "";
    /**
     * Trimmed text of the input field, read only when the confirm button is tapped.
     */
    private String code = "";
    /**
     * Default area code, always replaced by the constructor argument.
     */
    private String ac = "86";
    /**
     * True while a resend is allowed; every timer tick sets it false and onFinish sets it true, so
     * it starts true but turns false on the first tick.
     */
    private boolean isSend = true;
    /**
     * Holds only the most recently started countdown, which is the one onStop cancels.
     */
    private CountDownTimer timer;

    private Context context;

    private List<FeedbackInfoBean> feedBackInfoDatas;

    private WelcomeDialog.OnRequesterSelectedListener mOnRequesterSelectedListener;

    private FragmentManager fragmentManager;

    /**
     * Uses the no-animation dialog style; phone and ac feed the header label and both request
     * beans.
     */
    public SmsLoginDialog(Context context,String phone,String ac) {
        super(context,ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
        this.context =  context;
        this.phone = phone;
        this.ac = ac;
    }

    @Override
    protected int setLayoutResourceID() {
        // The layout id is looked up by name at runtime through ResourceHelper, as are all view
        // ids below.
        return ResourceHelper.getIdentifier(getContext(), "R.layout.sms_login_dialog");
    }

    @Override
    public void assignViews() {
        rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.ll_back"));
        ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
        rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
        phoneEt = (EditText) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_sms"));
        nextTv = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
        tvLoginPhone = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone"));
        checkBox = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.agreepolicy"));
        tvSmsTimer = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer"));
        servicepolicy = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.Servicepolicy"));
        privacypolicy = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(),"R.id.Privacypolicy"));
        iv_clear = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear"));
        // Shows the target number with its area code, e.g. "+86 123".
        tvLoginPhone.setText("即将验证手机号: +"+ac+" "+phone);
        initLisenter();
        // The countdown starts as soon as the views are bound, so resending is blocked for the
        // first 60 seconds the dialog is open.
        timerCount(60000,1000);

    }

    private void initLisenter(){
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
                // Any edit, including clearing the field, re-enables the confirm button; nothing
                // in this class disables it again.
                nextTv.setEnabled(true);
                // The clear icon is shown only while the field holds text.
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
    }

    public void setOnRequesterSelectedListener(WelcomeDialog.OnRequesterSelectedListener listener) {
        mOnRequesterSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each id is resolved by name on every click and compared in order, and the first match
        // handles the tap.
        if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.ll_back")) {
            // Back and close both dismiss this dialog and reopen PhoneDialog, so the user returns
            // to choosing a number.
            dismiss();
            new PhoneDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
            dismiss();
            new PhoneDialog(context, GameWrapper.getMtype()).show();
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {

        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
            code = phoneEt.getText().toString().trim();
            // The consent checkbox gates the request; when it is unchecked only a toast appears
            // and no network call is made.
            if(checkBox.isChecked()){
                registerPhoneMethod();
            }else{
                ToastShow.MakeTextAndShow(context,"请同意服务条款和隐私条款！",Toast.LENGTH_SHORT);
            }

        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_phone")) {
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_sms_timer")) {
            // Taps while the countdown runs are ignored because isSend is false.
            if(isSend()){
                // The flag is cleared before the new timer starts, so a second tap that lands
                // before the first onTick cannot send another request.
                setSend(false);
                timerCount(60000,1000);
                loadDatasVerfy();
            }
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.Servicepolicy")) {
            // Sets the pause tag through SharePreUtil before leaving for BrowserActivity; the page
            // address travels in the "url" extra.
            SharePreUtil.setOnPauseTag(true , context);
            Intent intent = new Intent(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url","http://www.gameportal.example/agreement.html");
            intent.putExtras(bundle);
            context.startActivity(intent);
        }  else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.Privacypolicy")) {
            SharePreUtil.setOnPauseTag(true , context);
            Intent intent = new Intent(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url","http://www.gameportal.example/agreement_games.html");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_clear")) {
            phoneEt.setText("");
        }
    }

    /**
     * Builds the resend-code request: command login2, T "6", St "2", and P as the area code
     * followed by the number.
     */
    private void loadDatasVerfy() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setP(ac + phone);
        mCountBean.setAc(ac);
        mCountBean.setT("6");
        mCountBean.setSt("2");
        mCountBean.setUuid(uuId);

        // The sign input is AppId, AppKey, the literal "login", T, P and uuid in that order. For
        // ac 86, phone 123 and T 6, the middle reads "login686123". The receiver has to join the
        // same fields in the same order, so changing the fields above without changing this line
        // breaks the sign.
        String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getUuid();
        try {
            // If UTF-8 were refused, the catch would leave szSign as the unhashed string; Java
            // always supports UTF-8, so the lowercase hex MD5 is what gets set.
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadSmsData(mCountBean);
    }

    /**
     * Sends the code request off the main thread with the LOGIN_REQUEST_PHONE_SMS type; any
     * exception leaves templeDatas null, which the UI thread turns into a retry toast.
     */
    private void loadSmsData(final CountBean bean) {

        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private List<FeedbackInfoBean> templeDatas;
            private DataService service;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
                    Log.d("devtag", "快速游戏");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is shown only when a context is present, and the same check
                // guards its dismissal.
                if (null != context) {
                    ProgressDialogUtil.showProgressDialog(context);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(java.util.List<FeedbackInfoBean> result) {
                // The pause tag is set on every completion, whether the request succeeded or
                // failed.
                SharePreUtil.setOnPauseTag(true , context);
                if (null != context) {
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                // A null result covers both a thrown exception and the service itself returning
                // null.
                if (null == result) {
                    ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    // Only the first element is read. Status "1" means failure, and its error code
                    // is mapped to a message by ErrorCodeUtils; any other status shows the
                    // send-success string.
                    if (result.get(0).getStatus().equals("1")) {
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginFragment", msg);
                        ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
                    } else {
                        ToastShow.MakeTextAndShow(context, context.getResources().getString(ResourceHelper.getIdentifier(getContext(), "R.string.send_code_success")),Toast.LENGTH_SHORT);
                    }
                }
            }

        }.execute();
    }

    /**
     * Builds the code-check request in the same way as loadDatasVerfy, but with T "9", the typed
     * code and ConstUtils.pack, and with no St field.
     */
    private void registerPhoneMethod(){
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setPack(ConstUtils.pack);
        mCountBean.setP(ac + phone);
        mCountBean.setAc(ac);
        mCountBean.setCode(code);
        mCountBean.setT("9");
        mCountBean.setUuid(uuId);

        // This sign adds code and pack between P and uuid. For code 4321 the tail reads "…864321"
        // followed by the pack value and the uuid.
        String szSign = mCountBean.getAppId() + mCountBean.getAppKey() +"login"+ mCountBean.getT() + mCountBean.getP()+ mCountBean.getCode() +mCountBean.getPack()+ mCountBean.getUuid();
        try {
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadData(mCountBean);
    }
    private void loadData(final CountBean bean) {

        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private List<FeedbackInfoBean> templeDatas;
            private DataService service;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
                try {
                    service = new DataServiceImpl();
                    // Same flow as loadSmsData, but with the Register_REQUEST_PHONE_SMS type, and
                    // success stores the session instead of showing a toast.
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.Register_REQUEST_PHONE_SMS);
                    Log.d("devtag", "快速游戏");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {
                if (null != context) {
                    ProgressDialogUtil.showProgressDialog(context);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(java.util.List<FeedbackInfoBean> result) {
                SharePreUtil.setOnPauseTag(true , context);
                if (null != context) {
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                if (null == result) {
                    ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    if (result.get(0).getStatus().equals("1")) {
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginFragment", msg);
                        ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
                    } else {
                        // The account row is written to DownLoadDao only when a session id came
                        // back, while the preferences below are written in either case.
                        if (!TextUtils.isEmpty(result.get(0).getSessionid())) {
                            DownLoadDao dao = new DownLoadDao(context);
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
                        // Copies the session and profile fields from the first result. phoneLogin
                        // true and emailLogin false mark phone as the login type in use, and
                        // commit writes synchronously, so the values are stored before the success
                        // dialog opens.
                        SharedPreferences.Editor edit = loginShared.edit();
                        edit.putString("phonesessionid", result.get(0).getSessionid());
                        // Login time in epoch milliseconds, saved next to the session id.
                        edit.putLong("phoneCurrentTime", System.currentTimeMillis());
                        edit.putString("pwd", bean.getP());
                        edit.putString("uin", result.get(0).getUin());
                        edit.putString("email_status", result.get(0).getEmail_status());
                        edit.putString("tel_status", result.get(0).getTel_status());
                        edit.putString("phone", result.get(0).getTel_number());
                        edit.putString("email", result.get(0).getEmail());
                        edit.putString("phone_user_name", result.get(0).getUser_name());
                        edit.putInt("area_code", result.get(0).getArea_code());
                        edit.putInt("area_code_ver", result.get(0).getArea_code_ver());
                        edit.putString("mt", result.get(0).getMt());
                        edit.putInt("verify_realname", result.get(0).getVerify_realname());
                        edit.putInt("show_switch", result.get(0).getShow_switch());
                        edit.putBoolean("phoneLogin", true);
                        edit.putBoolean("emailLogin", false);
                        edit.commit();
                        // The success dialog is opened first, and then this dialog is dismissed.
                        DialogUtil.openRegisterSuccessDialog(context);
                        dismiss();

                    }
                }
            }

        }.execute();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Read by onClick, and together with setSend written by the timer callbacks; the timer is
     * created on the main thread, so all of these run there.
     */
    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    /**
     * Counts down MilliSecond in steps of countDown and shows the whole seconds left, so a
     * remaining 42,500 ms shows 42. Each call replaces the timer field.
     */
    private void timerCount(int MilliSecond, int countDown) {
        timer = new CountDownTimer(MilliSecond, countDown) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSmsTimer.setText(String.valueOf(millisUntilFinished / 1000));
                setSend(false);
            }
            @Override
            public void onFinish() {
                // When the count ends, the label becomes the resend text and resending is allowed
                // again.
                tvSmsTimer.setText("重新发送");
                setSend(true);
            }
        };
        timer.start();
    }

    /**
     * Single callback taking a type string; it is a separate type from
     * WelcomeDialog.OnRequesterSelectedListener, which is what the setter above accepts.
     */
    public interface OnRequesterSelectedListener {
        void onRequesterSelected(String type);
    }

}
