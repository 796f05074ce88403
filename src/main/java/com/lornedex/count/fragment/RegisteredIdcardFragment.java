/*
 * Runs the real-name identity registration screen as an activity, since the class extends
 * BaseActivity and sets its own layout. The submit button checks the ID number's format with a
 * regex and its check character with checkCardid. sendRegistIDCard then builds a signed "member"
 * request with t "13", the UserId and sessionid stored in "LoginInfo", and the name and number,
 * and loadData sends it and turns the returned code into a toast. The system back button sends a t
 * "14" request with no name or number through cancelRegisterIdCard, whose result is ignored.
 * loadData's handling of any non-null code and a back press both set verify_realname true in
 * "LoginInfo".
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Pattern;

public class RegisteredIdcardFragment extends BaseActivity implements View.OnClickListener {
    private Button registeredIdcardBtn,btn_back;
    private EditText idcard_NameEt, idcard_NumberEt;
    private FragmentManager fragmentManager;
    /**
     * "LoginInfo" preferences: UserId and sessionid are read from here to sign requests, and
     * verify_realname is written here.
     */
    SharedPreferences loginShared;
    private List<FeedbackInfoBean> feedBackInfoDatas;
    private SharedPreferences propertiesInfo;
    @Override
    protected void onResume() {
        // propertiesInfo is already set by initDatas in onCreate, which runs before onResume, so
        // ScreenFlag can be read here.
        if(propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.registered_idcard_new"));
        // initDatas runs before initviews, so both preference files are open before any click can
        // reach sendRegistIDCard.
        initDatas();
        initviews();
    }

    private void initDatas() {
        loginShared = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        propertiesInfo = getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
    }

    private void initviews() {
        registeredIdcardBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.registeredIdcardBtn"));
        registeredIdcardBtn.setOnClickListener(this);
        btn_back=(Button)findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_back"));
        btn_back.setOnClickListener(this);
        idcard_NameEt = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.inputidcardnameEt"));
        idcard_NumberEt = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.inputIdcarddEt"));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdentifier(this, "R.id.registeredIdcardBtn")) {
            // Accepts 15 characters (14 digits then one digit or letter) or 18 characters (17
            // digits then one digit or letter); any other input, including an empty field, stops
            // here. The name field is not checked, so an empty name is still sent.
            if(!Pattern.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])", idcard_NumberEt.getText().toString())){
                Toast.makeText(this, "您输入的身份证不合法", Toast.LENGTH_SHORT).show();
            }else if(!checkCardid(idcard_NumberEt.getText().toString())){
                Toast.makeText(this, "您输入的身份证不合法", Toast.LENGTH_SHORT).show();
            }else
            sendRegistIDCard("13",  idcard_NameEt.getText().toString(),idcard_NumberEt.getText().toString());
        }else if(v.getId()==ResourceHelper.getIdentifier(this,"R.id.btn_back")){
            finish();

        }


    }
    /**
     * A null idname or idcard selects the cancel path: idcard and realname are neither set nor
     * signed, and the bean goes to cancelRegisterIdCard instead of loadData.
     */
    private void sendRegistIDCard(String type,String idname,String idcard) {
        CountBean mIdentifyingCodeBean = new CountBean();
        mIdentifyingCodeBean.setC("member");
        mIdentifyingCodeBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
        mIdentifyingCodeBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
        mIdentifyingCodeBean.setT(type);
        mIdentifyingCodeBean.setU(loginShared.getString("UserId", ""));
        mIdentifyingCodeBean.setS(loginShared.getString("sessionid", ""));
        if(idname!=null&&idcard!=null){
            mIdentifyingCodeBean.setIdcard(idcard);
            mIdentifyingCodeBean.setRealname(idname);
        }


        // Fields are signed as appId, appKey, c, t, u, s, with idcard before realname appended
        // when present. That is the reverse of the order the two setters were called, and the
        // result is hashed to lower-case hex MD5.
        String szSign=mIdentifyingCodeBean.getAppId()+mIdentifyingCodeBean.getAppKey()+mIdentifyingCodeBean.getC()+mIdentifyingCodeBean.getT()+mIdentifyingCodeBean.getU()+mIdentifyingCodeBean.getS();
        if(idname!=null&&idcard!=null){
            szSign=szSign+mIdentifyingCodeBean.getIdcard()+mIdentifyingCodeBean.getRealname();
        }

        try {
            szSign=  DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        mIdentifyingCodeBean.setSign(szSign);
        mIdentifyingCodeBean.setServiceUrl(GameWrapper.getServiceURL(this));
        if(idname!=null&&idcard!=null){
            loadData(mIdentifyingCodeBean);
        }else {
            cancelRegisterIdCard(mIdentifyingCodeBean);
        }

    }
    /**
     * Sends the bean through activeBind on a background thread and discards the result, so the
     * user gets no feedback.
     */
    private void cancelRegisterIdCard(final CountBean bean) {
        new AsyncTask<Void, Void, String>() {

            private DataService service;
            private String templeDatas;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.activeBind(bean);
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
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
            }
        }.execute();

    }
    /**
     * activeBind returns a string code; an exception is printed and leaves the result null.
     */
    private void loadData(final CountBean bean) {
        new AsyncTask<Void, Void, String>() {

            private DataService service;
            private String templeDatas;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    templeDatas = service.activeBind(bean);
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
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // A null code shows a retry-later toast and keeps the screen open.
                if(result==null){
                    Toast.makeText(RegisteredIdcardFragment.this, "稍后重试！", Toast.LENGTH_SHORT).show();


                } else {
                    // "0", "30023", "1001" and "30024" each map to their own toast; any other
                    // non-null code shows the generic failure toast.
                    if("0".equals(result)){
                        Toast.makeText(RegisteredIdcardFragment.this, "登记成功", Toast.LENGTH_SHORT).show();
                    }else if("30023".equals(result))
                        Toast.makeText(RegisteredIdcardFragment.this, "已经完成实名认证！", Toast.LENGTH_SHORT).show();
                    else if("1001".equals(result))
                        Toast.makeText(RegisteredIdcardFragment.this, "姓名和身份证号不一致！", Toast.LENGTH_SHORT).show();
                    else if("30024".equals(result))
                        Toast.makeText(RegisteredIdcardFragment.this, "今日实名次数限制！", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(RegisteredIdcardFragment.this, "认证失败！", Toast.LENGTH_SHORT).show();

                    // This runs for every non-null code, not only "0": verify_realname is stored
                    // as true and the activity finishes.
                    SharedPreferences.Editor edit=loginShared.edit();
                    edit.putBoolean("verify_realname", true);
                    edit.commit();
                    finish();

                }




            }
        }.execute();

    }


    // Verifies the check character of an ID card number using the weighted checksum.
    // A 15-character number is the old form, which has no check character.
    private boolean checkCardid(String cardids){
        // Lower-casing lets an upper-case 'X' match the 'x' entry in y.
        String s = cardids.toLowerCase();
        if (s.length() == 15) {
            return true;
        }
        // x holds 17 weights, one for each leading digit of an 18-character number; y maps the
        // remainder 0 to 10 to the check character expected at the end.
        int[] x = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] y = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        // m is the index of the last character; each earlier character is turned into its digit
        // value by subtracting 48, the code of '0', and the regex has already ensured these are
        // digits.
        int m = s.length()-1;
        for (int i = 0; i < m; i++) {
            int n = s.charAt(i)-48;
            sum = sum + x[i]*n;
        }
        // For example, a weighted sum of 100 gives 100 % 11 = 1, so the last character must equal
        // y[1], which is '0'.
        sum %= 11;
        if (s.toCharArray()[m] == y[sum]) {
            return true;
        } else {
            return false;
        }
    }

    public void initFragment(int moduleId) {
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        Fragment fragment= FragmentFactory.getInstanceByIndex(moduleId);
        transaction.replace(ResourceHelper.getIdentifier(this, "R.id.content"), fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first. verify_realname is then still stored as true, and a t
        // "14" request with null name and number goes out through the cancel path.
        super.onBackPressed();
            SharedPreferences.Editor edit=loginShared.edit();
            edit.putBoolean("verify_realname", true);
            edit.commit();
            sendRegistIDCard("14",  null,null);
    }
}
