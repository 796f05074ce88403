/*
 * Runs the account-registration screen as an Android Fragment. When its view is created, initData
 * sends a signed "regist" request with mt "1" in the background; if the server returns a
 * login_name, it is filled into the account field. The register button checks the agreement box,
 * the name and password lengths and the matching confirmation, then loadData sends a second signed
 * request with mt "2" carrying the credentials. On success, both tasks write session fields into
 * the "LoginInfo" preferences and broadcast a result intent, and loadData also closes the host
 * activity. isClick ignores further register taps while that request is in flight.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.SharePreUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RegisterFragment extends Fragment implements View.OnClickListener{

    private EditText   InputCountEt,InputPwdEt,inputAgainPwdEt;
    private Button RegisterBtn,btn_back;
    private WebView  mobView;
    private TextView Servicepolicy,Privacypolicy;
    private CheckBox Agreepolicy;
    private FragmentManager fragmentManager;
    /**
     * "LoginInfo" preferences where a successful registration stores UserId, sessionid, uin and
     * the status fields; opened in onCreate so it exists before either task can finish.
     */
    SharedPreferences loginShared;
    /**
     * Holds the most recent non-null server result; each onPostExecute empties it and refills it
     * with the new list.
     */
    private List<FeedbackInfoBean> feedBackInfoDatas;
    /**
     * Set to false when a register request starts and back to true in loadData's onPostExecute, so
     * register taps in between are ignored; policy and back taps are handled before this flag is
     * checked.
     */
    private  boolean isClick=true;
    /**
     * Assigned in onCreateView, so onResume and onClick depend on the view having been created
     * first.
     */
    private SharedPreferences propertiesInfo;

    @Override
    public void onResume() {
        // ScreenFlag picks landscape or portrait every time the fragment resumes; when the key is
        // missing the default false gives portrait.
        if(propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedBackInfoDatas=new ArrayList<>();
        loginShared=  getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are looked up by resource name at runtime through
        // ResourceHelper, not through compiled R constants, so these strings must match the
        // resource names exactly.
        View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.register_fragment_new"),null);
        InputCountEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.inputCountEt"));
        InputPwdEt = (EditText)view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.inputPwdEt"));
        inputAgainPwdEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.inputAgainPwdEt"));
        RegisterBtn  = (Button) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.registerBtn"));
        Servicepolicy = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.Servicepolicy"));
        Privacypolicy = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.Privacypolicy"));
        Agreepolicy   = (CheckBox) view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.agreepolicy"));
        // The agreement box starts checked, so the first validation step passes unless the user
        // unchecks it.
        Agreepolicy.setChecked(true);
        // Must run before the CountBean below reads AppId and AppKey from it, and before onResume
        // reads ScreenFlag.
        propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
        btn_back=(Button)view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.btn_back"));
        btn_back.setOnClickListener(this);
        RegisterBtn.setOnClickListener(this);
        Privacypolicy.setOnClickListener(this);
        Servicepolicy.setOnClickListener(this);
        fragmentManager=getFragmentManager();
        CountBean mCountBean = new CountBean();
        mCountBean.setC("regist");
        mCountBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
        mCountBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
        mCountBean.setMt("1");
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
        // The signature input is appId, appKey, c and mt joined with no separators, then hashed
        // below to lower-case hex MD5; changing the order or adding a field changes the hash.
        String szSign=mCountBean.getAppId() + mCountBean.getAppKey() + mCountBean.getC() + mCountBean.getMt();
        try {
            szSign= DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        mCountBean.setSign(szSign);
        // Runs silently: there is no progress dialog, isClick is not changed, and the user can
        // fill in the form while it is pending.
        initData(mCountBean, ConstUtils.GET_SYSTEM_ACCOUNT);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        // Ids are compared in order against names resolved at runtime; a click that matches none
        // of the three named views falls through to the registration branch, which in practice is
        // the register button.
        if(v.getId()==ResourceHelper.getIdentifier(getActivity(),"R.id.Servicepolicy")){
            // Sets the pause tag through SharePreUtil before leaving for BrowserActivity, which
            // receives the page address in the "url" extra.
            SharePreUtil.setOnPauseTag(true, getActivity());
            Intent intent=new Intent(getActivity(),BrowserActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("url", "http://www.sample-games.example/agreement.html");
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.btn_back")) {
            // Pops the fragment back stack, returning to the fragment shown before this one.
            getFragmentManager().popBackStack();

        }else if(v.getId()==ResourceHelper.getIdentifier(getActivity(),"R.id.Privacypolicy")){
            SharePreUtil.setOnPauseTag(true, getActivity());
            Intent intent=new Intent(getActivity(),BrowserActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("url","http://www.sample-games.example/agreement_games.html");
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(isClick) {
            if (!Agreepolicy.isChecked()) {
                Toast.makeText(getActivity(), "请同意服务条款和隐私条款！", Toast.LENGTH_SHORT).show();
            } else if ("".equals(InputCountEt.getText().toString())) {
                Toast.makeText(getActivity(), "请填写用户名！", Toast.LENGTH_SHORT).show();
            } else if (InputCountEt.getText().toString().length() < 6 || InputCountEt.getText().toString().length() > 18) {
                Toast.makeText(getActivity(), "用户名必须在6～18个字符！", Toast.LENGTH_SHORT).show();
            } else if ("".equals(InputPwdEt.getText().toString())) {
                Toast.makeText(getActivity(), "请填写密码！", Toast.LENGTH_SHORT).show();
            } else if (InputPwdEt.getText().toString().length() < 6 || InputPwdEt.getText().toString().length() > 16) {
                Toast.makeText(getActivity(), "密码长度应在6位以上16位以下！", Toast.LENGTH_SHORT).show();
            } else if ("".equals(inputAgainPwdEt.getText().toString())) {
                Toast.makeText(getActivity(), "密码不一致！", Toast.LENGTH_SHORT).show();
            } else if (!InputPwdEt.getText().toString().equals(inputAgainPwdEt.getText().toString())) {
                Toast.makeText(getActivity(), "密码不一致！", Toast.LENGTH_SHORT).show();
            } else {
                // Builds the mt "2" request carrying the username, password, stored uuid and the
                // package constant.
                CountBean mCountBean = new CountBean();
                mCountBean.setC("regist");
                mCountBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
                mCountBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
                mCountBean.setMt("2");
                mCountBean.setU(InputCountEt.getText().toString());
                mCountBean.setP(InputPwdEt.getText().toString());
                mCountBean.setUuid(propertiesInfo.getString(ConstUtils.Uuid, ""));
                mCountBean.setPack(ConstUtils.pack);

                // The fields are signed in the order appId, appKey, c, mt, u, p, pack, uuid, so
                // uuid comes last even though it is set before pack.
                String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + mCountBean.getC() + mCountBean.getMt() + mCountBean.getU() + mCountBean.getP() + mCountBean.getPack() + mCountBean.getUuid();
                try {
                    szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mCountBean.setSign(szSign);
                mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
                // Cleared only after validation passes, so a rejected form can be submitted again
                // right away.
                isClick = false;
                loadData(mCountBean, ConstUtils.REGISTER_USERNAME_ACCOUNT);
            }
        }
    }

    /**
     * Replaces the R.id.content container with the fragment that FragmentFactory returns for
     * moduleId and commits. fragmentManager is only assigned in onCreateView.
     */
    private void initFragment(int moduleId) {
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        Fragment fragment=FragmentFactory.getInstanceByIndex(moduleId);
        transaction.replace(ResourceHelper.getIdentifier(getActivity(),"R.id.content"), fragment);
        transaction.commit();
    }



    /**
     * Sends the register request on a background thread. An exception is printed and leaves
     * templeDatas at its default null, which onPostExecute reports as a failed request.
     */
    public void loadData(final CountBean bean, final int type) {
        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
            private DataService service;
            private List<FeedbackInfoBean> templeDatas;
            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog shown here is dismissed first thing in onPostExecute,
                // whatever the outcome.
                ProgressDialogUtil.showProgressDialog(getActivity());
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(final List<FeedbackInfoBean> result) {
                ProgressDialogUtil.dismissProgressDialog();
                super.onPostExecute(result);
                // Re-enables the register button on every outcome, including failure.
                isClick=true;
                if(result==null){
                    // getActivity() is null if the fragment was detached while the request ran, so
                    // the toast is guarded.
                    if(getActivity()!=null){
                        Toast.makeText(getActivity(), "请求失败！", Toast.LENGTH_SHORT).show();
                    }
                    Log.e("LoginErrorMessage>>>>>>>>>>>", "返回数据为空");
                }else {
                    // Only the first element is inspected. Status "1" is an error, and
                    // ErrorCodeUtils turns its code into the message shown. A non-null login_name
                    // is written back into the account field. Anything else counts as a successful
                    // registration.
                    if(result.get(0).getStatus().equals("1")){
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginErrorMessage>>>>>>>>>>>", msg);
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    } else if(result.get(0).getLogin_name()!=null){
                        InputCountEt.setText(result.get(0).getLogin_name());
                    }else{
                        // Saves the entered name as UserId, removes any stored "pwd", and stores
                        // the session id, uin, email and phone status and verify_realname.
                        // commit() writes synchronously.
                        SharedPreferences.Editor edit=loginShared.edit();
                        edit.putString("UserId",InputCountEt.getText().toString());
                        edit.remove("pwd");
                        edit.putString("sessionid",result.get(0).getSessionid());
                        edit.putString("uin",result.get(0).getUin());
                        edit.putString("email_status",result.get(0).getEmail_status());
                        edit.putString("tel_status",result.get(0).getTel_status());
                        edit.putInt("verify_realname", result.get(0).getVerify_realname());
                        edit.commit();
                        // The preferences above are written even if the fragment has detached;
                        // only the toast, the broadcast and finish() are skipped.
                        if(getActivity()==null){
                            return;
                        }
                        Toast.makeText(getActivity(),"注册成功",Toast.LENGTH_SHORT).show();
                        // Broadcasts this action with result_flag "ok" so receivers learn that
                        // registration completed, then closes the host activity.
                        Intent mIntent = new Intent("wsm.game.le.second.action");
                        mIntent.putExtra("result_flag", "ok");
                        getActivity().sendBroadcast(mIntent);
                        getActivity().finish();
                    }
                    // Empties the list and then refills it, so it holds only the latest response.
                    feedBackInfoDatas.clear();
                    if(feedBackInfoDatas.size()==0){
                        feedBackInfoDatas.addAll(result);
                    }
                }



            }

            ;
        }.execute();
    }

    /**
     * Makes the same background call as loadData but shows no progress dialog, does not reset
     * isClick, and ignores a null result. An error status is only logged. Its success branch
     * stores fewer fields (it neither removes "pwd" nor stores verify_realname) and broadcasts
     * without finishing the activity.
     */
    public void initData(final CountBean bean, final int type) {
        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {

                    service = new DataServiceImpl();
                    templeDatas = service.loadNearbyListData(bean, type);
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
            protected void onPostExecute(final List<FeedbackInfoBean> result) {
                super.onPostExecute(result);
                // A null result, from an exception or from no data, is ignored without any
                // message.
                if (result != null) {
                    if(result.get(0).getStatus().equals("1")){
                        String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
                        Log.e("LoginFragment", msg);

                    } else if(result.get(0).getLogin_name()!=null){
                        InputCountEt.setText(result.get(0).getLogin_name());
                    }else{
                        SharedPreferences.Editor edit=loginShared.edit();
                        edit.putString("UserId",InputCountEt.getText().toString());
                        edit.putString("sessionid",result.get(0).getSessionid());
                        edit.putString("uin",result.get(0).getUin());
                        edit.putString("email_status",result.get(0).getEmail_status());
                        edit.putString("tel_status",result.get(0).getTel_status());
                        edit.commit();
                        Toast.makeText(getActivity(),"注册成功",Toast.LENGTH_SHORT).show();
                        Intent mIntent = new Intent("wsm.game.le.second.action");
                        mIntent.putExtra("result_flag", "ok");
                        getActivity().sendBroadcast(mIntent);

                    }
                    feedBackInfoDatas.clear();
                    if(feedBackInfoDatas.size()==0){
                        feedBackInfoDatas.addAll(result);
                    }

                }
            };
        }.execute();


    }
}
