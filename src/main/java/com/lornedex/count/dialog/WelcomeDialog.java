/*
 * Bottom dialog that offers the ways to sign in: quick play, phone login and email login, plus
 * back and close controls that work only when type is "change". When its views are assigned, it
 * wires the clicks, reads the app credentials from preferences and starts a background fetch of
 * area codes, which it caches in the "LoginInfo" preferences. It also reads the local account
 * table and hides quick play when any stored account has type "tmp". Phone and email hand the same
 * type to the next dialog and dismiss this one. Quick play opens an advice dialog with this dialog
 * as its listener.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class WelcomeDialog extends BaseBottomDialog implements View.OnClickListener, QuickLoginAdviseDialog.OnRequesterSelectedListener{

    private Context context;
    private RelativeLayout rlBack;
    private ImageView ivBack;
    private RelativeLayout rlClose;
    private RelativeLayout rlQuickGame;
    private RelativeLayout rlPhoneLogin;
    private RelativeLayout rlEmailLogin;
    /**
     * "change" puts the dialog in account-switching mode, where back and close are shown and
     * active; null from the one-argument constructor leaves both inactive.
     */
    private String type;
    /**
     * loginShared is the "LoginInfo" file: initData reads UserId from it and both async callbacks
     * write to it, so initData must have run before either task finishes.
     */
    SharedPreferences loginShared,propertiesInfo;
    /**
     * Filled from the properties preferences in initData; a missing key yields an empty string,
     * and that value goes into the signed requests unchanged.
     */
    private String AppId,AppKey,uuId,szUserId;
    /**
     * Set when the local account table holds a row of type "tmp"; it never turns back to false and
     * only serves to hide the quick play row.
     */
    private boolean isTmp = false;
    public WelcomeDialog(Context context) {
        // The dialog style is looked up by name at runtime rather than through a generated R
        // constant.
        super(context, ResourceHelper.getResource(context, "animation_dialog", "style"));
        this.context = context;
    }
    public WelcomeDialog(Context context,String type) {
        super(context, ResourceHelper.getResource(context, "animation_dialog", "style"));
        this.context = context;
        this.type = type;
    }

    @Override
    protected int setLayoutResourceID() {
        return ResourceHelper.getIdentifier(context, "R.layout.welcome_fragment");
    }
    protected void onStart() {
        super.onStart();
        Log.d("ceshi","ceshi");
    }

    @Override
    public void assignViews() {
        rlBack = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(context, "ll_back", "id"));
        ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(context, "iv_back", "id"));
        rlClose= (RelativeLayout) findViewById(ResourceHelper.getIdentifier(context, "rl_close", "id"));

        rlQuickGame = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(context, "rl_quick_game", "id"));
        rlPhoneLogin = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(context, "rl_phone_login", "id"));
        rlEmailLogin = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(context, "rl_email_login", "id"));

        // Listeners are attached before initData, so the rows are clickable while the area code
        // request runs; every call of assignViews fires that request again.
        initLisenter();
        initData();
        // Only the exact string "change" shows close and back; any other value, null included,
        // hides close with INVISIBLE (its space is kept) and back with GONE (its space is
        // removed).
        if (!TextUtils.isEmpty(type) && type.equals("change")) {
            rlClose.setVisibility(View.VISIBLE);
            rlBack.setVisibility(View.VISIBLE);
        }else {
            rlClose.setVisibility(View.INVISIBLE);
            rlBack.setVisibility(View.GONE);
        }
        // Reads every stored account on the calling thread and closes the DAO before the list is
        // scanned.
        DownLoadDao dao = new DownLoadDao(context);
        List<AccountBean> accountBeen = dao.queryInfo();
        dao.close();
        if (accountBeen!=null){
            for (int i = 0;i<accountBeen.size();i++){
                // The scan stops at the first row whose type equals "tmp"; one such row anywhere
                // in the table is enough to hide quick play.
                if (accountBeen.get(i).getType().equals("tmp")){
                    isTmp = true;
                    break;
                }
            }
        }
        if (isTmp){
            rlQuickGame.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the stored user id and the app id, key and uuid, then starts the area code request,
     * which needs the app id already set.
     */
    private void initData() {
        loginShared = context.getSharedPreferences("LoginInfo",Context.MODE_PRIVATE);
        szUserId=loginShared.getString("UserId","");
        propertiesInfo = context.getSharedPreferences(ConstUtils.PropertiesInfo,Context.MODE_PRIVATE);
        AppId = propertiesInfo.getString(ConstUtils.AppId,"");
        AppKey = propertiesInfo.getString(ConstUtils.AppKey,"");
        uuId = propertiesInfo.getString(ConstUtils.Uuid,"");
        loadAreaCode();
    }

    private void initLisenter() {
        rlBack.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        rlQuickGame.setOnClickListener(this);
        rlPhoneLogin.setOnClickListener(this);
        rlEmailLogin.setOnClickListener(this);
    }

    /**
     * Optional callback registered through setOnRequesterSelectedListener; it stays null until a
     * caller sets it.
     */
    private OnRequesterSelectedListener mOnRequesterSelectedListener;
    public interface OnRequesterSelectedListener {
        void onRequesterSelected(String requester);
    }
    public void setOnRequesterSelectedListener(OnRequesterSelectedListener l) {
        this.mOnRequesterSelectedListener = l;
    }
    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared in turn; back and close act only in
        // "change" mode, where they reopen ChangeAccountDialog and dismiss this one, and otherwise
        // do nothing.
        if (v.getId() == ResourceHelper.getIdentifier(context, "ll_back", "id")){
            if (!TextUtils.isEmpty(type) && type.equals("change")) {
                new ChangeAccountDialog(context).show();
                dismiss();
            }
        }else if (v.getId() == ResourceHelper.getIdentifier(context, "rl_close", "id")){
            if (!TextUtils.isEmpty(type) && type.equals("change")) {
                new ChangeAccountDialog(context).show();
                dismiss();
            }
        }else if (v.getId() == ResourceHelper.getIdentifier(context, "rl_quick_game", "id")){
            // This dialog stays open and passes itself as listener, so a call to
            // onRequesterSelected is what dismisses it.
            new QuickLoginAdviseDialog(context, this).show();
        }else if (v.getId() == ResourceHelper.getIdentifier(context, "rl_phone_login", "id")){
            // Phone and email logins receive the same type, so "change" mode carries over, and
            // this dialog closes right after the next one is shown.
            new PhoneDialog(context,type).show();
            dismiss();
        }else if (v.getId() == ResourceHelper.getIdentifier(context, "rl_email_login", "id")){
            new EmailLoginDialog(context,type).show();
            dismiss();
        }
    }

    /**
     * Runs through the listener handed to QuickLoginAdviseDialog; it only closes this dialog and
     * starts no request here.
     */
    @Override
    public void onRequesterSelected() {
        //快速游戏
        dismiss();
    }

    /**
     * Builds a signed quick login request: the sign is the MD5 hex of app id, app key, the literal
     * "login", the T value, the package and the uuid, joined with no separators and encoded as
     * UTF-8.
     */
    private void quickLoginGame() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setPack(ConstUtils.pack);
        mCountBean.setT("1");
        mCountBean.setUuid(uuId);
        String szSign=mCountBean.getAppId()+mCountBean.getAppKey()+"login"+mCountBean.getT()+mCountBean.getPack()+mCountBean.getUuid();
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run; if it
            // did, szSign would remain the plain unhashed text.
            szSign=DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadData(mCountBean);
    }

    /**
     * Builds the signed config request for the area codes, using only the app id. With app id
     * "100", the hashed text is "100config1" and the sign is its 32-character lowercase hex MD5.
     */
    private void loadAreaCode() {
        CountBean mCountBean = new CountBean();
        mCountBean.setC("config");
        mCountBean.setAppId(AppId);
        mCountBean.setT("1");
        String szSign=mCountBean.getAppId()+"config"+mCountBean.getT();
        try {
            szSign=DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
        loadAreaCodeData(mCountBean);
    }

    /**
     * 快速登录账号
     **/
    private void loadData(final CountBean bean) {
        // doInBackground swallows any exception and returns null, which onPostExecute turns into
        // the retry toast; a returned list is read only at index 0.
        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_QUICK_ACCOUNT);
                    Log.d("guoliuya","快速游戏");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {
                if (context!=null){
                    ProgressDialogUtil.showProgressDialog(context);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<FeedbackInfoBean> result) {
                // The pause tag is set first, so it is set on both the failure path and the
                // success path.
                SharePreUtil.setOnPauseTag(true,context);
                if (context!=null){
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                // A null result means the request threw or returned nothing; the user sees a retry
                // toast and preferences stay untouched.
                if (result == null) {
                    ToastShow.MakeTextAndShow(
                            context,"稍后重试！",
                            Toast.LENGTH_SHORT);
                } else {
                    // Status "1" marks a failed login: the error code is mapped to a message and
                    // shown, and nothing is saved.
                    if (result.get(0).getStatus().equals("1")) {
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginFragment",msg);
                        ToastShow.MakeTextAndShow(
                                context,msg,Toast.LENGTH_SHORT);
                    } else {
                        //记录登录信息
                        SharedPreferences.Editor edit = loginShared.edit();
                        // Saves the session fields of the first entry into "LoginInfo"; pwd comes
                        // from the request bean, not the response, and commit writes synchronously
                        // before the success dialog opens.
                        edit.putString("sessionid", result.get(0).getSessionid());
                        edit.putString("pwd", bean.getP());
                        edit.putString("uin", result.get(0).getUin());
                        edit.putString("email_status",result.get(0).getEmail_status());
                        edit.putString("tel_status",result.get(0).getTel_status());
                        edit.putString("phone",result.get(0).getTel_number());
                        edit.putString("email",result.get(0).getEmail());
                        edit.putString("user_name",result.get(0).getUser_name());
                        edit.putInt("verify_realname",result.get(0).getVerify_realname());
                        edit.commit();
                        DialogUtil.openLoginSuccessDialog(context);
                        dismiss();
                    }
                }
            }
        }.execute();
    }

    /**
     * 地区
     **/
    private void loadAreaCodeData(final CountBean bean) {
        new AsyncTask<Void, Void, List<String>>() {

            private DataService service;
            private List<String> templeDatas;

            @Override
            protected List<String> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadAreaCodeListData(bean, ConstUtils.REGISTER_AREA_CODE);
                    Log.d("guoliuya","快速游戏");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {
                if (context!=null){
                    ProgressDialogUtil.showProgressDialog(context);
                }
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<String> result) {
                // On failure the area_codes value cached by an earlier run is left as it was.
                SharePreUtil.setOnPauseTag(true,context);
                if (context!=null){
                    ProgressDialogUtil.dismissProgressDialog();
                }
                super.onPostExecute(result);
                if (result == null) {
                    ToastShow.MakeTextAndShow(
                            context,"稍后重试！",
                            Toast.LENGTH_SHORT);
                } else {
                    // Flattens the list by stripping the brackets from List.toString: a list
                    // holding 86 and 852 prints as "[86, 852]" and is stored as "86, 852", with
                    // comma and space as the separator; brackets inside an item are stripped too.
                    String strs = result.toString().replace("[", "").replace("]", "");
                    SharedPreferences.Editor edit = loginShared.edit();
                    edit.putString("area_codes", strs);
                    edit.commit();
                }
            }
        }.execute();
    }
}
