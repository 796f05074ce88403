/*
 * Shows an entry screen with quick-game, phone login, email login, back and close buttons, and
 * starts a background game-info fetch on creation. onCreate reads the user id plus the app id, key
 * and uuid from two SharedPreferences files and builds a signed request. The response's name, app
 * id, home URL and bbs fields are stored back into the properties file. A click either finishes
 * the hosting activity or replaces the "R.id.content" container with a FragmentFactory fragment,
 * added to the back stack. loadData sends a signed login request, saves the returned session
 * fields into "LoginInfo", then broadcasts "wsm.game.le.second.action", which UserInfoActivity
 * finishes on.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.RequestGameinfoBean;
import com.lornedex.count.bean.ResponseGameinfoBean;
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

public class WelcomeFragment extends Fragment implements OnClickListener {
	private FragmentManager fragmentManager;
	/**
	 * Replaced with each non-null login result at the end of loadData.
	 */
	private List<FeedbackInfoBean> feedBackInfoDatas;
	SharedPreferences loginShared;
	private String szUserId;
	private SharedPreferences propertiesInfo;

	private String AppId;
	private String AppKey;
	private String uuId;
	private ImageView ivBack;
	private RelativeLayout rlClose;
	private RelativeLayout rlQuickGame;
	private RelativeLayout rlPhoneLogin;
	private RelativeLayout rlEmailLogin;

	@Override
	public void onResume() {
		// A true ScreenFlag locks landscape, and a missing flag defaults to portrait; this runs
		// again on every resume.
		if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();
		loginShared = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		// Falls back to "" when no user id has been stored.
		szUserId = loginShared.getString("UserId", "");
		propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		// Missing app id, key or uuid default to empty strings, which then enter the signatures
		// unchanged.
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		uuId = propertiesInfo.getString(ConstUtils.Uuid, "");
		// The request starts before the view exists, and its result handler touches only
		// preferences, never views.
		initGameInfo();
	}

	private void initGameInfo() {
		RequestGameinfoBean bean = new RequestGameinfoBean();
		bean.setAppId(AppId);
		bean.setAppKey(AppKey);
		bean.setC("game");
		bean.setServiceURL(GameWrapper.getServiceURL(getActivity()));

		try {
			// The sign is the MD5 hex of appId, appKey and "game" joined with no separators, in
			// UTF-8; for example, app id "a" and key "b" hash the string "abgame".
			String gamestr = bean.getAppId().concat(bean.getAppKey()).concat(bean.getC());
			bean.setSign(DigestUtils.md5Hex(gamestr.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		loadGameInfo(bean);
	}

	private void loadGameInfo(final RequestGameinfoBean bean) {
		new AsyncTask<Void, Void, ResponseGameinfoBean>() {
			private DataService service;
			private ResponseGameinfoBean templeDatas;

			protected ResponseGameinfoBean doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// Any exception leaves templeDatas null, so onPostExecute receives null and
					// saves nothing.
					templeDatas = service.loadGameInfo(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(ResponseGameinfoBean result) {
				super.onPostExecute(result);
				// A null result skips saving and leaves previously stored game values unchanged.
				if (result != null) {
					Editor edit = propertiesInfo.edit();
					edit.putString(ConstUtils.GAME_NAME, result.getName());
					edit.putString(ConstUtils.GAME_APPID, result.getAppId());
					edit.putString(ConstUtils.HOME_URL, result.getHomeurl());
					edit.putString(ConstUtils.BBS, result.getBbs());
					edit.commit();
				}
			}
		}.execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not resolved against
		// the container.
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.welcome_fragment"), null);
		// This is the manager that holds this fragment, so initFragment swaps this fragment out of
		// the same container.
		fragmentManager = this.getFragmentManager();
		ivBack = (ImageView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.iv_back"));
		rlClose = (RelativeLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_close"));
		rlQuickGame = (RelativeLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_quick_game"));
		rlPhoneLogin = (RelativeLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_phone_login"));
		rlEmailLogin = (RelativeLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_email_login"));
		initLisenter();
		return view;
	}

	private void initLisenter() {
		ivBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		rlQuickGame.setOnClickListener(this);
		rlPhoneLogin.setOnClickListener(this);
		rlEmailLogin.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked id with one resolved by name through ResourceHelper at
		// click time.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.loginBtn")) {
			final CountBean mCountBean = new CountBean();
			mCountBean.setC("login");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			mCountBean.setT("1");
			mCountBean.setMt("2");
			mCountBean.setUuid(uuId);
			// Fields are joined in the order appId, appKey, c, t, mt, u, p, uuid with no
			// separators, then MD5-hex encoded below; u and p are not set in this method.
			String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + mCountBean.getC() + mCountBean.getT() + mCountBean.getMt() + mCountBean.getU() + mCountBean.getP()
					+ mCountBean.getUuid();
			try {
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			loadData(mCountBean);
			loginShared.edit();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.fastRegisterTv")) {

			// Index 10 is also opened by the quick-game button, and 11 by the email-login button.
			initFragment(10);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.forgetPwdTv")) {

			initFragment(11);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.iv_back")) {
			getActivity().finish();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.rl_close")) {
			getActivity().finish();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.rl_quick_game")) {
			initFragment(10);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.rl_phone_login")) {
			// Index 14 is reached only from the phone-login button.
			initFragment(14);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.rl_email_login")) {
			initFragment(11);
		}
	}

	private void initFragment(int moduleId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fragment);
		// Putting the transaction on the back stack lets a back press pop to this welcome fragment
		// instead of finishing the activity.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// Any exception is printed and leaves templeDatas null, which onPostExecute
					// shows as a retry toast.
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_UERNAME_ACCOUNT);
					Log.d("LoginDebug", "登录测试");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				// getActivity() returns null once the fragment is detached, so every UI step in
				// this task is guarded by this check.
				if (getActivity() != null) {
					ProgressDialogUtil.showProgressDialog(getActivity());
				}
				super.onPreExecute();
			}

			protected void onPostExecute(List<FeedbackInfoBean> result) {
				if (getActivity() != null) {
					// The pause tag is set and the dialog dismissed before the result is
					// inspected, so this happens on success, error and null alike.
					SharePreUtil.setOnPauseTag(true, getActivity());
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Only the first element is read: status "1" shows the message ErrorCodeUtils
					// builds from the error code, and any other status is treated as success.
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						Editor edit = loginShared.edit();
						edit.putString("sessionid", result.get(0).getSessionid());
						// The password comes from the request bean, not from the response.
						edit.putString("pwd", bean.getP());
						edit.putString("uin", result.get(0).getUin());
						edit.putString("email_status", result.get(0).getEmail_status());
						edit.putString("tel_status", result.get(0).getTel_status());
						edit.putString("phone", result.get(0).getTel_number());
						edit.putString("email", result.get(0).getEmail());
						edit.putInt("verify_realname", result.get(0).getVerify_realname());
						edit.commit();

						if (getActivity() != null) {
							// Delivered only within this package; UserInfoActivity finishes when
							// it receives this action.
							Intent mIntent = new Intent("wsm.game.le.second.action");
							mIntent.putExtra("yaner", "ok");
							mIntent.setPackage(getActivity().getPackageName());
							getActivity().sendBroadcast(mIntent);
						}

					}
					// After clear() the list is empty, so the size check always passes and the
					// result replaces the previous contents.
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}
			}
		}.execute();
	}
}
