/*
 * Drives a login screen. On creation it reads stored app credentials and fetches game metadata in
 * the background, saving that metadata to preferences. Once its view is built, a single click
 * handler routes each tap by comparing the view id with ids looked up by name at runtime. A login
 * request is built as a signed CountBean and sent off the UI thread by loadData, which writes the
 * reply into the LoginInfo preferences and announces success by broadcast. onCreate must run
 * before any click, because it fills the credential fields, and onCreateView must run before
 * initFragment, because it stores the fragment manager.
 */
package com.lornedex.count.fragment;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class LoginPagerFragment extends Fragment implements OnClickListener {
	/**
	 * uuId, AppId and AppKey come from propertiesInfo in onCreate, default to empty strings when
	 * absent, and feed both request signatures below.
	 */
	private String uuId;
	private String szUserId;
	private String AppId;
	private String AppKey;
	private TextView nextTv;
	/**
	 * Cleared and refilled with the latest login response list each time loadData gets a non-null
	 * result.
	 */
	private List<FeedbackInfoBean> feedBackInfoDatas;
	/**
	 * Captured in onCreateView and used by initFragment, so a transaction started before the view
	 * exists would find it null.
	 */
	private FragmentManager fragmentManager;
	private ImageView ivBack;
	private RelativeLayout rlClose;
	private EditText phoneEt;
	private TextView tvLoginPhone;
	private View vSmsLoginTip;
	private TextView tvSmsLoginTip;
	private View vPswLoginTip;
	private TextView tvPswLoginTip;
	private TextView tvForgetPsw;
	/**
	 * Backed by the private LoginInfo file: UserId is read from it in onCreate, and session fields
	 * are written to it after a successful login.
	 */
	SharedPreferences loginShared;// 数据存储
	/**
	 * Holds the app credentials, the landscape flag checked in onResume, and the game metadata
	 * stored by loadGameInfo.
	 */
	private SharedPreferences propertiesInfo;

	@Override
	public void onResume() {
		// The flag defaults to false, so a missing key gives portrait; the choice is reapplied on
		// every resume.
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
		// These reads must come before initGameInfo, because the request bean is built from AppId
		// and AppKey.
		loginShared = getActivity().getSharedPreferences(
				"LoginInfo", Activity.MODE_PRIVATE);
		szUserId = loginShared.getString("UserId", "");

		propertiesInfo = getActivity().getSharedPreferences(
				ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		uuId = propertiesInfo.getString(ConstUtils.Uuid, "");

		initGameInfo();
	}

	/**
	 * The signature is the MD5 hex of the UTF-8 string appId + appKey + "game". For example, appId
	 * "a" and appKey "k" hash "akgame" into 32 lowercase hex characters, so the concatenation
	 * order must match the server's.
	 */
	private void initGameInfo() {
		RequestGameinfoBean bean = new RequestGameinfoBean();
		bean.setAppId(AppId);
		bean.setAppKey(AppKey);
		bean.setC("game");
		bean.setServiceURL(GameWrapper.getServiceURL(getActivity()));
		try {
			bean.setSign(DigestUtils.md5Hex(bean.getAppId()
					.concat(bean.getAppKey()).concat(bean.getC())
					.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			e.printStackTrace();
		}
		loadGameInfo(bean);
	}

	private void loadGameInfo(final RequestGameinfoBean bean) {

		// Runs the network call off the UI thread; any exception is swallowed and turns into a
		// null result.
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
				// A null result, whether from a failure or an empty response, leaves the
				// previously stored metadata untouched.
				if (result != null) {

					Editor edit = propertiesInfo.edit();
					edit.putString(ConstUtils.GAME_NAME, result.getName());
					edit.putString(ConstUtils.GAME_APPID, result.getAppId());
					edit.putString(ConstUtils.HOME_URL, result.getHomeurl());
					edit.putString(ConstUtils.BBS, result.getBbs());

					// commit writes synchronously on the UI thread, so the values are on disk
					// before this callback returns.
					edit.commit();
				}
			}
		}.execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Layouts and ids are found by name through ResourceHelper rather than through generated R
		// constants, and the view is inflated without a parent.
		View view = inflater.inflate(ResourceHelper.getIdentifier(
				getActivity(), "R.layout.login_pager_fragment"), null);

		fragmentManager = getFragmentManager();
		ivBack = (ImageView) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.iv_back"));
		rlClose = (RelativeLayout) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.rl_close"));
		phoneEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.et_sms"));
		nextTv = (TextView) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.tv_phone_next"));
		tvForgetPsw = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.tv_forget_psw"));
		tvLoginPhone = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.tv_login_phone"));
		tvSmsLoginTip = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.tv_sms_login_tip"));
		tvPswLoginTip = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.tv_psw_login_tip"));
		vSmsLoginTip = view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.v_sms_login_tip"));
		vPswLoginTip = view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.v_psw_login_tip"));

		initLisenter();
		return view;
	}

	/**
	 * The fragment itself is the listener for all ten views, so onClick must tell them apart by
	 * id.
	 */
	private void initLisenter() {
		ivBack.setOnClickListener(this);
		rlClose.setOnClickListener(this);
		phoneEt.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		tvForgetPsw.setOnClickListener(this);
		tvLoginPhone.setOnClickListener(this);

		tvSmsLoginTip.setOnClickListener(this);
		tvPswLoginTip.setOnClickListener(this);
		vSmsLoginTip.setOnClickListener(this);
		vPswLoginTip.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch looks its id up by name again on every click. Only ids registered in
		// initLisenter can reach this handler, because no other view has it as a listener.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.loginBtn")) {
			CountBean mCountBean = new CountBean();
			mCountBean.setC("login");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			// The sign string concatenates appId, appKey, "login", "1", "2", then whatever getU
			// and getP return (neither is set here), then uuid, and hashes the result as MD5 hex.
			mCountBean.setT("1");
			mCountBean.setMt("2");
			mCountBean.setUuid(uuId);
			String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
					+ mCountBean.getC() + mCountBean.getT() + mCountBean.getMt()
					+ mCountBean.getU() + mCountBean.getP() + mCountBean.getUuid();
			try {
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			// Starts the asynchronous login; the response is handled later in loadData's
			// onPostExecute.
			loadData(mCountBean);

			loginShared.edit();

		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.fastRegisterTv")) {
			// The indexes 10 and 11 are handed to FragmentFactory, which picks the screen to show.
			initFragment(10);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.forgetPwdTv")) {
			initFragment(11);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.iv_back")) {
			// Returns to whatever fragment was on the back stack beneath this one.
			getFragmentManager().popBackStack();
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.rl_close")) {
			getFragmentManager().popBackStack();
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.et_phone")) {
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.tv_phone_next")) {
			Toast.makeText(getActivity(), "登录", Toast.LENGTH_SHORT).show();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.tv_forget_psw")) {
			Toast.makeText(getActivity(), "忘记密码", Toast.LENGTH_SHORT).show();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.tv_login_phone")) {
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.tv_sms_login_tip")) {
			// Selecting the SMS tab gives its label and underline the selected color, dims the
			// password tab, and hides the forgot-password link.
			tvSmsLoginTip.setTextColor(getActivity().getResources().getColor(
					ResourceHelper.getIdentifier(getActivity(),
							"R.color.sms_text_select_color")));
			vSmsLoginTip.setBackgroundColor(getActivity().getResources()
					.getColor(
							ResourceHelper.getIdentifier(getActivity(),
									"R.color.sms_text_select_color")));
			tvPswLoginTip
					.setTextColor(getActivity().getResources().getColor(
							ResourceHelper.getIdentifier(getActivity(),
									"R.color.sms_text_select_nor_color")));
			vPswLoginTip.setBackgroundColor(getActivity().getResources()
					.getColor(
							ResourceHelper.getIdentifier(getActivity(),
									"R.color.sms_text_select_nor_color")));
			tvForgetPsw.setVisibility(View.GONE); 
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.tv_psw_login_tip")) {
			// Selecting the password tab mirrors the SMS branch: colors are swapped and the
			// forgot-password link is shown again.
			tvSmsLoginTip.setTextColor(getActivity()
					.getResources()
					.getColor(
							ResourceHelper.getIdentifier(getActivity(),
									"R.color.sms_text_select_nor_color")));
			vSmsLoginTip
					.setBackgroundColor(getActivity().getResources().getColor(
							ResourceHelper.getIdentifier(getActivity(),
									"R.color.sms_text_select_nor_color")));
			tvPswLoginTip.setTextColor(getActivity().getResources().getColor(
					ResourceHelper.getIdentifier(getActivity(),
							"R.color.sms_text_select_color")));
			vPswLoginTip.setBackgroundColor(getActivity().getResources().getColor(
					ResourceHelper.getIdentifier(getActivity(),
							"R.color.sms_text_select_color")));
			tvForgetPsw.setVisibility(View.VISIBLE); 
			return ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.v_sms_login_tip")) {
			return  ;
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.v_psw_login_tip")) {
			return  ;
		}

	}

	/**
	 * The new fragment replaces whatever occupies R.id.content, and the transaction goes on the
	 * back stack, so popBackStack in the target screen brings this fragment back.
	 */
	private void initFragment(int moduleId) {
		// 1.开启事物
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		// 2.替换fragemnt
		transaction.replace(ResourceHelper.getIdentifier(getActivity(),
				"R.id.content"), fragment);
		transaction.addToBackStack(null);
		// 3.提交事物
		transaction.commit();

	}

	/**
	 * Sends the signed login bean through DataServiceImpl on a background thread, with a progress
	 * dialog shown while the request runs.
	 */
	public void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// ConstUtils.LOGIN_UERNAME_ACCOUNT selects the endpoint or parser that the
					// service uses for this login call.
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.LOGIN_UERNAME_ACCOUNT); // 读数据
					Log.d("testlog", "登录测试");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				// 让dialog显示
				// 当前的Activity没有被销毁才会打开dialog
				if (getActivity() != null) {
					ProgressDialogUtil.showProgressDialog(getActivity());

				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				// 让dialog消失
				if (getActivity() != null) {
					// The pause tag is set before the dialog is dismissed whenever an activity is
					// attached, whatever the outcome of the request.
					SharePreUtil.setOnPauseTag(true, getActivity());
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				// Null means the background call threw an exception or the service returned
				// nothing, and the user gets a generic retry toast.
				if (result == null) {
					// 提示信息
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Only the first element is read. A status of "1" marks failure, and its error
					// code is turned into a message by ErrorCodeUtils.
					if (result.get(0).getStatus().equals("1")) {
						// 提示信息
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0)
								.getError_code());
						Log.e("LoginFragment", msg);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						// On success, the session id, user id, contact details, verification flags
						// and the password from the request bean are stored together in a single
						// commit.
						Editor edit = loginShared.edit();
						edit.putString("sessionid", result.get(0)
								.getSessionid());
						edit.putString("pwd", bean.getP());
						edit.putString("uin", result.get(0)
								.getUin());
						edit.putString("email_status", result
								.get(0).getEmail_status());
						edit.putString("tel_status", result
								.get(0).getTel_status());

						edit.putString("phone",
								result.get(0).getTel_number());
						edit.putString("email", result
								.get(0).getEmail());
						edit.putInt("verify_realname", result.get(0)
								.getVerify_realname());
						edit.commit();

						if (getActivity() != null) {
							// The broadcast carries the extra yaner=ok so that a receiver
							// elsewhere can react to the completed login.
							Intent mIntent = new Intent(
									"wsm.game.le.second.action");
							mIntent.putExtra("yaner", "ok");
							getActivity().sendBroadcast(mIntent);
						}
					}
					// Runs on both the failure and the success path, so the list always ends up
					// holding the latest response.
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}

			}
		}.execute();
	}

};
