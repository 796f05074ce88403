/*
 * Runs the start-up login flow and the shared back handling for subclass activities. intoLoginPage
 * loads the stored app and login values. When a session id exists, it chains initGameInfo,
 * loadGameInfo, autoLogin and loadData; otherwise it shows a LoginFragment in the given container.
 * One progress dialog spans the game-info and login calls, and a successful login result goes to
 * the exitExcuse hook. fragmentManager is never assigned here, so a subclass must set it before
 * calling intoLoginPage or handling a back press.
 */
package com.lornedex.count.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.ResponseGameinfoBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.BackHandledInterface;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FirstPageBaseActivity extends BaseActivity implements BackHandledInterface
{
	private SharedPreferences propertiesInfo;

	// 当前优先处理返回键的fragment
	private BackHandledFragment mBackHandedFragment;
	protected SharedPreferences loginShared;
	protected LoginFragment loginFrame;
	protected FragmentManager fragmentManager;
	private String szUserId;
	private String AppId;
	private String AppKey;
	private String uuId;
	
	@Override
	public void onBackPressed() {
		// A selected fragment that returns true consumes the press. Otherwise the fragment back
		// stack is popped, and only an empty stack falls through to the default behaviour.
		if (mBackHandedFragment == null|| !mBackHandedFragment.onBackPressed()) {
			if (fragmentManager.getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				fragmentManager.popBackStack();
				Log.e("MainActivity", "popBackStack");
			}
		}

	}
	
	@Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) 
	{
        // This replaces any earlier fragment; null returns back presses to plain back stack
        // handling.
        this.mBackHandedFragment = selectedFragment;
    }
	
	/**
	 * Must run before the other steps, because it fills the values that initGameInfo and autoLogin
	 * sign and the propertiesInfo that loadGameInfo writes to.
	 */
	public void intoLoginPage(Context context,int resId)
	{
		loginShared = getSharedPreferences(
				"LoginInfo", Context.MODE_PRIVATE);

		szUserId = loginShared.getString(
				"UserId", "");
		propertiesInfo = getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		uuId = propertiesInfo.getString(ConstUtils.Uuid, "");
		// 判断是否已经登陆
		if (!TextUtils.isEmpty(GameWrapper.getSessionId(this))) 
		{
			initGameInfo();
			
		} 
		else 
		{
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			loginFrame = new LoginFragment();
			transaction.replace(resId,
					loginFrame);
			transaction.commit();
		}
	}
	
	
	private void initGameInfo() {
		RequestGameinfoBean bean = new RequestGameinfoBean();
		bean.setAppId(AppId);
		bean.setAppKey(AppKey);
		bean.setC("game");
		bean.setServiceURL(GameWrapper.getServiceURL(this));
		try {
			// The sign is the MD5 hex of AppId, AppKey and "game", joined and encoded as UTF-8
			// bytes.
			bean.setSign(DigestUtils.md5Hex((bean.getAppId().concat(bean
					.getAppKey()).concat(bean.getC())).getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadGameInfo(bean);
	}
	

	private void loadGameInfo(final RequestGameinfoBean bean) {
		new AsyncTask<Void, Void, ResponseGameinfoBean>() {
			private ResponseGameinfoBean templeDatas;

			private DataService service;

			@Override
			protected ResponseGameinfoBean doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadGameInfo(bean);

				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(FirstPageBaseActivity.this);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ResponseGameinfoBean result) {

				super.onPostExecute(result);
				// A null result, which comes from a failed call, ends the flow here: the progress
				// dialog is dismissed and no auto-login happens.
				if (result == null) {
					ProgressDialogUtil.dismissProgressDialog();
					return;
				}

				/** 保存游戏信息后自动登录 **/
				SharedPreferences.Editor edit = propertiesInfo.edit();
				edit.putString(ConstUtils.GAME_NAME, result.getName());
				edit.putString(ConstUtils.GAME_APPID, result.getAppId());
				edit.putString(ConstUtils.HOME_URL, result.getHomeurl());
				edit.putString(ConstUtils.BBS, result.getBbs());

				edit.commit();
				// The dialog shown in onPreExecute stays up into autoLogin, because that task's
				// onPreExecute shows none. loadData closes it on failure; otherwise it is left for
				// dismissLoading.
				autoLogin();

			}
		}.execute();

	}
	
	private void autoLogin()
	{
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setT("2");
		mCountBean.setU(GameWrapper.getUserName(this));
		mCountBean.setS(GameWrapper.getSessionId(this));
		mCountBean.setUuid(uuId);
		// Hashed in the order AppId, AppKey, C, T, U, S, Uuid.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
				+ mCountBean.getC() + mCountBean.getT() + mCountBean.getU()+mCountBean.getS()
				+ mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(this));
		loadData(this,mCountBean);
	}
	
	/**
	 * Sends a signed login bean without showing a progress dialog of its own. It reads
	 * loginShared, so intoLoginPage must have run first.
	 */
	public void loadData(final Context context , final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean);

				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(context, "稍后重试！", Toast.LENGTH_SHORT).show();
					ProgressDialogUtil.dismissProgressDialog();
					context.sendBroadcast(new Intent("wsm.game.le.action"));
					FirstPageBaseActivity.this.finish();
				} else {

					// Status "1" drops the stored sessions, so the next intoLoginPage goes to the
					// login form, and the failure action is broadcast.
					if (result.get(0).getStatus().equals("1")) {
						//退出登录
						SharedPreferences.Editor edit = loginShared.edit();
						// 清空本地存储的sessionid
						edit.putString("sessionid", null);
						// Besides sessionid, the temporary, phone and email session ids are
						// removed, so none of them survives a rejected auto-login.
						edit.putString("tmpsessionid", null);
						edit.putString("phonesessionid", null);
						edit.putString("emailsessionid", null);
						edit.commit();
						
						ProgressDialogUtil.dismissProgressDialog();

						context.sendBroadcast(new Intent(
								"wsm.game.le.login.faith.action"));
					} else {

						exitExcuse(result,bean);

					}
				}
			}
		}.execute();
	}
	
	/**
	 * Receives the response list and request bean after a successful auto-login. The base version
	 * does nothing and leaves the progress dialog showing.
	 */
	protected void exitExcuse(List<FeedbackInfoBean> result, CountBean bean)
	{
		
	}
	
	/**
	 * Lets subclasses close the progress dialog opened by loadGameInfo, for example from
	 * exitExcuse.
	 */
	protected void dismissLoading()
    {
    	ProgressDialogUtil.dismissProgressDialog();    		
    }
}
