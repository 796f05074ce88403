/*
 * Abstract base fragment that requires its host activity to implement BackHandledInterface and
 * registers itself with that host whenever it starts, so the host can route back presses to it. On
 * creation it also loads login state and app configuration from two SharedPreferences files into
 * package-visible fields for subclasses. onCreate sets mBackHandledInterface, which onStart then
 * uses.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lornedex.count.utils.BackHandledInterface;
import com.lornedex.count.utils.ConstUtils;

public abstract class BackHandledFragment extends Fragment {
    /**
     * BackHandledFragment用到的
     */
    protected BackHandledInterface mBackHandledInterface;

    int area_code;
    int area_code_ver;
    long tmpTime;
    long phoneTime;
    long emailTime;
    String tmpsessionId;
    String phonesessionId;
    String emailsessionId;
    String tmp_user_name;
    String phone_user_name;
    String email_user_name;
    String sessionId;
    String loginSessionId;
    String AppId;
    String AppKey;
    String uuId;
    String user_name;
    String loginUserName;
    String showName;
    String phone;
    String email;
    boolean isTmp;
    SharedPreferences loginShared, propertiesInfo;

    /**
     * Starts at 2, and init falls back to the same 2 when "show_switch" is not stored.
     */
    int isShowSwitch = 2;
    String bindphone;
    String szUserId;
    String mt;

    /**
     * 返回按键触发时调用
     *
     * @return boolean 如果Fragment已经处理了返回事件,返回true; 否则请确认返回false让下一个Fragment处理事件
     */
    public abstract boolean onBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A host that fails this check throws before init runs, so no preferences are read.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException(
                    "Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();
        }
        // Runs only after the host check, using the same getActivity() for both preference files.
        init();
    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts, so the most recently started fragment is the one the
        // host treats as selected.
        super.onStart();
        // 告诉FragmentActivity, 当前Fragment在栈顶
        mBackHandledInterface.setSelectedFragment(this);
    }

    private void init() {
        loginShared = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);//获取sharedPreference对象
        tmpsessionId = loginShared.getString("tmpsessionid", null);
        tmp_user_name = loginShared.getString("tmp_user_name", "");
        phonesessionId = loginShared.getString("phonesessionid", null);
        phone_user_name = loginShared.getString("phone_user_name", "");
        emailsessionId = loginShared.getString("emailsessionid", null);
        email_user_name = loginShared.getString("email_user_name", "");
        // Missing timestamps read as 0 and are compared below to pick the most recent login type.
        tmpTime = loginShared.getLong("tmpCurrentTime", 0);
        phoneTime = loginShared.getLong("phoneCurrentTime", 0);
        emailTime = loginShared.getLong("emailCurrentTime", 0);
        phone = loginShared.getString("phone", null);
        area_code = loginShared.getInt("area_code", 86);
        area_code_ver = loginShared.getInt("area_code_ver", 0);
        bindphone = loginShared.getString("bindphone", null);
        email = loginShared.getString("email", null);
        mt = loginShared.getString("mt", null);
        isShowSwitch = loginShared.getInt("show_switch", 2);
        // 以最近一次登录的账号类型为准
        if (tmpTime > phoneTime && tmpTime > emailTime) {
            // Taken only when the temporary login time is strictly greater than both others; this
            // branch alone sets isTmp.
            sessionId = tmpsessionId;
            user_name = tmp_user_name;
            showName = tmp_user_name;
            isTmp = true;
        } else if (phoneTime > tmpTime && phoneTime > emailTime) {
            sessionId = phonesessionId;
            user_name = phone_user_name;
            // A phone login displays the stored phone number rather than phone_user_name.
            showName = phone;
        } else if (emailTime > tmpTime && emailTime > phoneTime) {
            sessionId = emailsessionId;
            user_name = email_user_name;
            showName = email;
        }
        // If the largest times tie, for example all three are 0 when nothing is stored, no branch
        // ran, so sessionId and user_name are still null here.
        loginSessionId = sessionId;
        loginUserName = user_name;
        szUserId = loginShared.getString("UserId", "");

        //获取配置信息
        propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
        // Missing configuration values become empty strings, not null.
        AppId = propertiesInfo.getString(ConstUtils.AppId, "");
        AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
        uuId = propertiesInfo.getString(ConstUtils.Uuid, "");
    }
}
