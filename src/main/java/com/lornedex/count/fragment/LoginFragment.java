/*
 * Drives the login screen. On creation it loads app credentials and the saved user id from two
 * preference files and starts a background game-info request, whose answer is cached in the
 * properties preferences. The login button builds a CountBean signed with an MD5 of its joined
 * fields and runs it through DataService on an AsyncTask. On success the task stores the session
 * fields in the LoginInfo preferences and announces the login with a broadcast limited to this
 * package. The register and forgot-password links swap in fragments from FragmentFactory on the
 * back stack. The cancel button sends a separate broadcast and finishes the host activity.
 */
package com.lornedex.count.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 登录界面
 */
public class LoginFragment extends Fragment implements OnClickListener {
	private EditText InputCountEt, InputPwdEt; // 账号密码
	private Button LoginBtn; // 登录按钮
	private TextView ForgetPwdTv, FastRegisterTv; // 忘记密码和快速注册
	private FragmentManager fragmentManager;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private SharedPreferences propertiesInfo;
	/**
	 * Loaded once in onCreate from the properties preferences, with an empty string when a key is
	 * missing. The values are reused for both the game-info and login signatures.
	 */
	private String AppId, AppKey, uuId;
	private String szUserId;
	private View cancelButton;

	@Override
	public void onResume() {
		// Unlike ForgetPwdFragment, propertiesInfo is assigned in onCreate here, so this read does
		// not depend on the view existing.
		if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();
		// All preference reads happen in onCreate, before onCreateView runs. That way szUserId is
		// ready to prefill the account field.
		loginShared = getActivity().getSharedPreferences(
				"LoginInfo", Activity.MODE_PRIVATE);
		szUserId = loginShared.getString("UserId", "");
		propertiesInfo = getActivity().getSharedPreferences(
				ConstUtils.PropertiesInfo, Activity.MODE_PRIVATE);
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		uuId = propertiesInfo.getString(ConstUtils.Uuid, "");
		// Started on every fragment creation without waiting for login. Its result only updates
		// cached preferences and never touches the UI.
		initGameInfo();
	}

	private void initGameInfo() {
		final RequestGameinfoBean bean = new RequestGameinfoBean();
		bean.setAppId(AppId);
		bean.setAppKey(AppKey);
		bean.setC("game");
		bean.setServiceURL(GameWrapper.getServiceURL(getActivity()));
		try {
			// The sign is the MD5 hex of AppId+AppKey+"game". If UTF-8 encoding throws, the sign
			// is left unset and the request is still sent.
			bean.setSign(DigestUtils.md5Hex(bean.getAppId()
					.concat(bean.getAppKey()).concat(bean.getC())
					.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadGameInfo(bean);
	}

	/**
	 * 获取游戏相关的信息：游戏名称、游戏AppId、官网地址、论坛地址
	 */

	private void loadGameInfo(final RequestGameinfoBean bean) {
		new AsyncTask<Void, Void, ResponseGameinfoBean>() {
			private DataService service;
			private ResponseGameinfoBean templeDatas;

			@Override
			protected ResponseGameinfoBean doInBackground(Void... params) {

				try {
					service = new DataServiceImpl();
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

			@Override
			protected void onPostExecute(ResponseGameinfoBean result) {
				super.onPostExecute(result);
				// A failed or empty response leaves any previously cached game name, AppId, home
				// URL and forum values unchanged.
				if (result != null) {
					Editor edit = propertiesInfo.edit();
					edit.putString(ConstUtils.GAME_NAME, result.getName());
					edit.putString(ConstUtils.GAME_APPID, result.getAppId());
					edit.putString(ConstUtils.HOME_URL, result.getHomeurl());
					edit.putString(ConstUtils.BBS, result.getBbs());
					// commit() writes synchronously on the main thread and returns once the values
					// are stored.
					edit.commit();

				}
			}
		}.execute();
	}

	SharedPreferences loginShared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(ResourceHelper.getIdentifier(
				getActivity(), "R.layout.login_fragment"), null);
		InputCountEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.inputCountEt"));
		InputPwdEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.inputPwdEt"));
		LoginBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.loginBtn"));
		FastRegisterTv = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.fastRegisterTv"));
		ForgetPwdTv = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.forgetPwdTv"));
		LoginBtn.setOnClickListener(this);
		FastRegisterTv.setOnClickListener(this);
		ForgetPwdTv.setOnClickListener(this);
		fragmentManager = getFragmentManager();
		if (szUserId != null) {
			InputCountEt.setText(szUserId);

		}

		cancelButton = view.findViewById(ResourceHelper.getIdentifier(getActivity(),
				"R.id.cancelButton"));
		// Cancelling sends "wsm.game.le.action" only to this app's own package, then closes the
		// whole activity instead of popping a fragment.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent mIntent = new Intent("wsm.game.le.action");
				mIntent.setPackage(getActivity().getPackageName());
				getActivity().sendBroadcast(mIntent);
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.loginBtn")) {// 登录
			CountBean mCountBean = new CountBean();
			mCountBean.setC("login");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			// T is "1" and Mt is "2" for every login. These constants are part of the signed
			// string below.
			mCountBean.setT("1");
			mCountBean.setMt("2");
			mCountBean.setU(InputCountEt.getText().toString().trim());
			mCountBean.setP(InputPwdEt.getText().toString().trim());
			mCountBean.setUuid(uuId);
			// Field order for the sign is AppId, AppKey, C, T, Mt, U, P, Uuid. For example, with
			// AppId "a", AppKey "k", user "bob", password "pw" and uuid "u1", the hashed text is
			// "aklogin12bobpwu1".
			String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
					+ mCountBean.getC() + mCountBean.getT() + mCountBean.getMt()
					+ mCountBean.getU() + mCountBean.getP()
					+ mCountBean.getUuid();

			try {
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper
					.getServiceURL(getActivity()));
			// The task runs asynchronously, so the user id below is saved before the server
			// answers, whether or not the login succeeds. The saved text is untrimmed, unlike the
			// U field.
			loadData(mCountBean);
			Editor edit = loginShared.edit();
			edit.putString("UserId", InputCountEt.getText().toString());
			edit.commit();
		}

		else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.fastRegisterTv")) {
			initFragment(10);
		}

		else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.forgetPwdTv")) {// 忘记密码
			initFragment(11);
		}

	}

	private void initFragment(int moduleId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(),
				"R.id.content"), fragment);
		// Only register (10) and forgot-password (11) go on the back stack. Their back buttons can
		// then pop to this login screen.
		if (moduleId == 10 || moduleId == 11) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * 获取网络数据
	 */
	public void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// ConstUtils.LOGIN_UERNAME_ACCOUNT tells loadNearbyListData which request kind
					// to make. Any exception leaves templeDatas null, so the retry toast is shown.
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.LOGIN_UERNAME_ACCOUNT);
					Log.d("tester", "登录测试");
				} catch (Exception e) {
					e.printStackTrace();
				}

				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if (getActivity() != null) {
					ProgressDialogUtil.showProgressDialog(getActivity());
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				// The pause tag is set and the progress dialog is closed only while an activity is
				// attached. Every later UI call checks getActivity() again.
				if (getActivity() != null) {
					SharePreUtil.setOnPauseTag(true, getActivity());
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null) {

					if (getActivity() != null) {
						Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT)
								.show();
					}

				} else {

					// Only the first element of the result is read. A status of "1" means an
					// error, and its error_code is turned into a message by ErrorCodeUtils.
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result.get(
								0).getError_code());
						Log.e("LoginFragment", msg);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// Stores the session id, uin, contact verification states, phone, email
						// and real-name flag in LoginInfo. It also removes any stored "pwd" key,
						// so no password stays in preferences after a successful login.
						Editor edit = loginShared.edit();
						edit.putString("sessionid", result.get(0)
								.getSessionid());
						edit.remove("pwd");
						edit.putString("uin", result.get(0)
								.getUin());
						edit.putString("email_status", result
								.get(0).getEmail_status());
						edit.putString("tel_status", result
								.get(0).getTel_status());
						edit.putString("phone", result.get(0)
								.getTel_number());
						edit.putString("email", result.get(0)
								.getEmail());
						edit.putInt("verify_realname", result.get(0)
								.getVerify_realname());
						edit.commit();
						if (getActivity() != null) {
							// The success broadcast carries the extra "yaner"="ok" and is limited
							// to this package by setPackage, so only receivers in this app get it.
							Intent mIntent = new Intent(
									"wsm.game.le.second.action");
							mIntent.putExtra("yaner", "ok");
							mIntent.setPackage(getActivity().getPackageName());
							getActivity().sendBroadcast(mIntent);
						}
					}

					// The cached list is cleared and refilled with the latest response, both after
					// an error status and after success.
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}
			}
		}.execute();
	}
}
