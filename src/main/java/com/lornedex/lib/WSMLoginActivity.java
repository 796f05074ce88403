/*
 * Hosts the login page inside R.id.content and reacts to the login outcome. On success, exitExcuse
 * stores the first result's session and account fields in loginShared. One second later the
 * handler dismisses loading, broadcasts "wsm.game.le.second.action" and closes the screen. A
 * receiver, registered through GameWrapper in onCreate and removed in onDestroy, closes the screen
 * on that action and reloads the login page on "wsm.game.le.login.faith.action". Pressing back
 * removes any login fragment, broadcasts "wsm.game.le.action" and finishes.
 */
package com.lornedex.lib;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.fragment.FirstPageBaseActivity;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.permission.FloatPermissionManager;
import com.lornedex.count.permission.rom.RomUtils;
import com.lornedex.count.utils.SharePreUtil;

import java.util.List;

/**
 * 登录/注册主界面
 *
 */
public class WSMLoginActivity extends FirstPageBaseActivity {
    /**
     * Message 100 is posted only from exitExcuse(result, bean); other what values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dismissLoading();

                    Intent mIntent = new Intent("wsm.game.le.second.action");
                    sendBroadcast(mIntent);
                    finish();
                    break;
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wsm.game.le.second.action".equals(intent.getAction())) {
                finish();
            } else if ("wsm.game.le.login.faith.action".equals(intent.getAction())) {
                updatePage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lornedex_activity_main);

        // The receiver stays registered until onDestroy, so both handled actions reach it while
        // this screen exists.
        GameWrapper.registerLorneDexLogin(this, mBroadcastReceiver);
        fragmentManager = this.getFragmentManager();
        intoLoginPage(this, R.id.content);

        // The floating-window permission is requested at start only on ROMs that RomUtils reports
        // as MIUI or Meizu.
        if (RomUtils.checkIsMiuiRom() || RomUtils.checkIsMeizuRom()){
            FloatPermissionManager.getInstance().applyFloatWindow(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared pause flag each time this screen comes to the front; nothing in this
        // class sets it to true.
        SharePreUtil.setOnPauseTag(false, WSMLoginActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        GameWrapper.unRegisterLorneDexLogin(this, mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void exitExcuse(final List<FeedbackInfoBean> result, final CountBean bean) {
        SharedPreferences.Editor editor = loginShared.edit();
        // result must hold at least one entry, because every field is read from index 0. The
        // stored password is removed, while the session id and contact fields replace any earlier
        // values.
        editor.putString("sessionid", result.get(0).getSessionid());
        editor.remove("pwd");
        editor.putString("phone", result.get(0).getTel_number());
        editor.putString("email", result.get(0).getEmail());
        editor.putString("uin", result.get(0).getUin());
        editor.putString("email_status", result.get(0).getEmail_status());
        editor.putString("tel_status", result.get(0).getTel_status());
        editor.putInt("verify_realname", result.get(0).getVerify_realname());
        editor.commit();
        // The close sequence is queued with a one-second delay, so super.exitExcuse below runs
        // first on this thread.
        mHandler.sendEmptyMessageDelayed(100, 1000);
        super.exitExcuse(result, bean);
    }

    protected void updatePage() {
        intoLoginPage(this, R.id.content);
    }

    /**
     * 重写物理返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginFrame != null) {
                FragmentTransaction transaction;
                transaction = fragmentManager.beginTransaction();
                // Removing the fragment and clearing the field means a second back press does not
                // try to remove it again.
                transaction.remove(loginFrame);
                transaction.commit();
                loginFrame = null;
            }

            exitExcuse();

            finish();
        }

        // The key still goes to super after finish, so default back handling runs as well.
        return super.onKeyDown(keyCode, event);
    }

    private void exitExcuse(){
        Intent mIntent = new Intent("wsm.game.le.action");
        sendBroadcast(mIntent);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation and R.anim.push_bottom_in as the exit animation apply to every
        // finish, including those from the handler and the receiver.
        overridePendingTransition(0, R.anim.push_bottom_in);
    }
}
