/*
 * Drives a screen that binds a phone number to the logged-in account in two server steps: first
 * fetching an SMS code, then submitting that code to bind. Pressing the get-code button validates
 * the number, asks the server whether it is already registered (loadPhoneData) and, only if not,
 * requests the SMS (requestSmsCode). Pressing the bind button sends the code. Every request is a
 * CountBean signed with the MD5 hex of its fields, run on an AsyncTask. The `isSend`/`timer` pair
 * blocks repeat SMS requests for 60 seconds, and a successful bind rewrites many `loginShared`
 * entries.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.adapter.AreaCodeAdapter;
import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.dialog.db.DownLoadDao;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ErrorCodeUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.ToastShow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BindCellPhoneFragment extends BackHandledFragment implements View.OnClickListener,AreaCodeAdapter.CancelClick,AreaCodeAdapter.ContentClick {
	private TextView InputCountEt;
	private EditText InputCellPhoneNumEt,InputIdentifyingCodeEt;
	private TextView InputIdentifyingCodeBtn;
	private Button BindingBtn;
	private FragmentManager fragmentManager;
	/**
	 * Only the one-argument loadData writes this, with a code returned by the server.
	 */
	private String szIdentifyingCode = "";
	/**
	 * Holds the most recent result list; each successful response replaces its contents.
	 */
	private List<FeedbackInfoBean> feedBackInfoDatas;
	/**
	 * True while no countdown runs; requestSmsCode does nothing while it is false.
	 */
	private boolean isSend=true;
	private TextView tv_86;
	private LinearLayout rlPhoneArea;
	private ListView lv_account;
	private AreaCodeAdapter accountAdapter;
	/**
	 * Current area code without the plus sign; it prefixes every phone value sent and switches
	 * checkPhone between strict and loose checks.
	 */
	private String ac="86";
	private ImageView iv_clear;
	private CountDownTimer timer;

	@Override
	public void onResume() {
		// The orientation is chosen from the inherited `propertiesInfo` before `super.onResume()`
		// runs.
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
		feedBackInfoDatas = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and ids are looked up by name at runtime through ResourceHelper, so these
		// strings must match the resource names exactly.
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.bindcellphone_fragment"), null);
		InputCountEt = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputCountEt"));
		InputCellPhoneNumEt = (EditText) view
				.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputCellPhoneNumEt"));
		InputIdentifyingCodeEt = (EditText) view
				.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputIdentifyingCodeEt"));
		InputIdentifyingCodeBtn = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(),
				"R.id.inputIdentifyingCodeBtn"));
		BindingBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.bindingBtn"));

		tv_86= (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.tv_86"));
		rlPhoneArea= (LinearLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_phone_area"));
		lv_account= (ListView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.lv_account"));
		// The fragment is both callbacks of the adapter: contentClick receives the chosen area
		// code.
		accountAdapter=new AreaCodeAdapter(this,this);
		lv_account.setAdapter(accountAdapter);

		//查询缓存的区号列表
		initListData();
		// Tapping the area-code label only shows the list; contentClick hides it again.
		tv_86.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rlPhoneArea.setVisibility(View.VISIBLE);
			}
		});

		fragmentManager = getFragmentManager();
		InputIdentifyingCodeBtn.setOnClickListener(this);
		BindingBtn.setOnClickListener(this);
		InputCountEt.setText(user_name);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the countdown keeps its callbacks from writing to the button after the fragment
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; this screen does no special back handling.
		return false;
	}

	@Override
	public void onClick(View v) {

		// Ids are compared by resolving the names again on every click.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.bindingBtn")) {
			CountBean mCountBean = new CountBean();
			mCountBean.setC("login2");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			mCountBean.setPack(ConstUtils.pack);
			// The sent number is the area code joined to the trimmed input; with `ac` "86" and
			// input " 139…" it becomes "86139…".
			mCountBean.setP(ac+InputCellPhoneNumEt.getText().toString().trim());
			mCountBean.setAc(ac);
			mCountBean.setS(sessionId);
			mCountBean.setU(user_name);
			mCountBean.setCode(InputIdentifyingCodeEt.getText().toString()
					.trim());
			mCountBean.setT("13");
			mCountBean.setUuid(uuId);
			// The signed string is appId, appKey, "login", t, u, p, code, s and uuid concatenated
			// in this exact order; any reordering or extra field changes the digest.
			String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
					+ "login" + mCountBean.getT() + mCountBean.getU()
					+ mCountBean.getP() + mCountBean.getCode()
					+ mCountBean.getS() + mCountBean.getUuid();
			try {
				// Every Java platform supports UTF-8, so the catch is not reached in practice; if
				// it were, the unhashed string would be sent as the sign.
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			loadData(mCountBean, ConstUtils.BIND_PHONE_SMS);
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.inputIdentifyingCodeBtn")) {
			// A failed format check stops the flow before any network call.
			if(checkPhone(InputCellPhoneNumEt.getText().toString().trim())){
				jugePhoneRegister();
			}else{
				Toast.makeText(getActivity(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
			}
		}

	}
	private void initListData() {
		// Area codes cached under "area_codes" are converted by GameWrapper.strToList; an absent
		// entry passes "" to it.
		String area_code= loginShared.getString("area_codes", "");
		List<String> strings = GameWrapper.strToList(area_code);
		accountAdapter.update(strings);
	}
	/**
	 * Asks the server whether the number is already registered (t "18"); its sign covers only
	 * appId, appKey, "login", t and p.
	 */
	private void jugePhoneRegister() {

		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac+InputCellPhoneNumEt.getText().toString().trim());
		mCountBean.setAc(ac);
		mCountBean.setT("18");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
				+ "login" + mCountBean.getT() + mCountBean.getP();

		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
		loadPhoneData(mCountBean);
	}

	private void requestSmsCode() {
		// While a countdown runs the request is dropped silently, so repeated taps within 60
		// seconds send nothing.
		if(isSend){
			// The countdown starts before the request is sent; loadData cancels it again if the
			// request fails.
			timerCount(60*1000,1000);
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setP(ac+InputCellPhoneNumEt.getText().toString().trim());
		mCountBean.setAc(ac);
		mCountBean.setT("6");
		// Unlike the bind request, this one signs p and uuid after t and also sends `st` "2".
		mCountBean.setSt("2");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
				+ "login" + mCountBean.getT() + mCountBean.getP() + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
		loadData(mCountBean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
		}
	}

	private void loadPhoneData(CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.REGISTER_PHONE_IS);
					Log.d("sdkdebug", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				// The task can finish after the fragment has detached, so the dialog and toasts
				// are guarded by an activity check.
				if(getActivity() != null)
					ProgressDialogUtil.showProgressDialog(getActivity());
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				if(getActivity() != null)
					ProgressDialogUtil.dismissProgressDialog();
				super.onPostExecute(result);
				if (getActivity() == null) {
					return;
				}
				if (result == null) {
					ToastShow.MakeTextAndShow(getActivity(), "稍后重试！", Toast.LENGTH_SHORT);
				} else {
					// Expects at least one entry; only the first is read, and status "1" marks a
					// server error whose code is mapped to a message.
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result
								.get(0).getError_code());
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						// A `tel_exist` of 1 stops the flow; any other value goes on to request
						// the SMS code.
						int residue = result.get(0).getTel_exist();
						if(residue == 1 ){
							ToastShow.MakeTextAndShow(getActivity(), "该手机已被注册", Toast.LENGTH_SHORT);
						}else{
						requestSmsCode();
						}
					}
				}
			}

		}.execute();
	}

	/**
	 * Older single-type variant fixed to LOGIN_REQUEST_PHONE_SMS: a returned code is stored in
	 * `szIdentifyingCode`; otherwise the reply is treated as a completed bind.
	 */
	private void loadData(CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_REQUEST_PHONE_SMS);
					Log.d("sdkdebug", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity());
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				// Unlike the other tasks, this one has no activity check before it uses the
				// context.
				ProgressDialogUtil.dismissProgressDialog();
				super.onPostExecute(result);
				if (result == null) {
					Toast.makeText(getActivity(),"稍后重试！", Toast.LENGTH_SHORT).show();
                    InputIdentifyingCodeBtn.setClickable(true);
					InputIdentifyingCodeBtn.setText(getResources().getString(
							ResourceHelper.getIdentifier(getActivity(),
									"R.string.get_identifying_code")));
				} else {
					if (result.get(0).getStatus().equals("1")) {
						ErrorCodeUtils.parseErrorCode(result
								.get(0).getError_code());
						Toast.makeText(getActivity(), "手机号码已经存在!",Toast.LENGTH_SHORT).show();
						InputIdentifyingCodeBtn.setClickable(true);
						InputIdentifyingCodeBtn.setText(getResources().getString(
								ResourceHelper.getIdentifier(getActivity(),
										"R.string.get_identifying_code")));
					} else {
						if (result.get(0).getCode() != null) {
							szIdentifyingCode = result.get(0).getCode();

						} else {
                            initFragment(6);
							InputIdentifyingCodeBtn.setClickable(true);
							InputIdentifyingCodeBtn.setText(getResources().getString(
									ResourceHelper.getIdentifier(getActivity(),
											"R.string.get_identifying_code")));
							Toast.makeText(getActivity(), "手机绑定成功",
									Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor edit = loginShared.edit();
							edit.putString("tel_status", "2");
							edit.putString("phone", InputCellPhoneNumEt.getText()
									.toString().trim());
							edit.commit();
						}
					}
					// Replaces the stored list with the whole result.
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}
			}

		}.execute();
	}

	/**
	 * Starts a new timer and stores it in `timer`, the field that onDestroy and the failure paths
	 * cancel.
	 */
	private void timerCount(int totalMillis,int countDown){
		timer=new CountDownTimer(totalMillis, countDown) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The label shows whole seconds left; for example, 42,600 ms remaining gives 42
				// and the text "42秒后重发".
				InputIdentifyingCodeBtn.setText(String.valueOf(millisUntilFinished/1000).concat("秒后重发"));
				isSend=false;
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button text resets and SMS requests are allowed
				// again.
				InputIdentifyingCodeBtn.setText("获得验证码");
				isSend=true;
			}
		};
		timer.start();
	}
	private void initFragment(int index) {
		// 先退出表格点开本页时加入返回栈的记录，返回时不会再叠一层旧表格
		fragmentManager.popBackStack();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// FragmentFactory builds the next screen from an index; after a bind this is always 6,
		// placed in the `R.id.content` container.
		Fragment fg = FragmentFactory.getInstanceByIndex(index);
		ft.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fg);
		ft.commit();
	}

	/**
	 * Shared task for both SMS-code requests and bind requests; `type` selects both the service
	 * call and the post-processing branch.
	 */
	public void loadData(final CountBean bean,final int type) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... arg0) {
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
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				super.onPostExecute(result);
				// 已离开本页：只有绑定成功还要记下结果，其余只是本页的提示
				if (getActivity() == null && (result == null || result.get(0).getStatus().equals("1")
						|| type == ConstUtils.LOGIN_REQUEST_PHONE_SMS)) {
					return;
				}
				// CountDownTimer.cancel does not call onFinish, so the failure paths restore
				// `isSend` and the button label by hand.
				if (result == null) {
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
					if(type==ConstUtils.LOGIN_REQUEST_PHONE_SMS){
						timer.cancel();
						isSend=true;
                    InputIdentifyingCodeBtn.setClickable(true);
					InputIdentifyingCodeBtn.setText(getResources().getString(
							ResourceHelper.getIdentifier(getActivity(),
									"R.string.get_identifying_code")));
					}
				} else {
					if (result.get(0).getStatus().equals("1")) {
						String szmsg = ErrorCodeUtils.parseErrorCode(result
								.get(0).getError_code());
						Toast.makeText(getActivity(), szmsg, Toast.LENGTH_SHORT)
								.show();
						if(type==ConstUtils.LOGIN_REQUEST_PHONE_SMS){
							timer.cancel();
							isSend=true;
							InputIdentifyingCodeBtn.setClickable(true);
							InputIdentifyingCodeBtn.setText(getResources().getString(
									ResourceHelper.getIdentifier(getActivity(),
											"R.string.get_identifying_code")));
						}
					} else {
						// A successful SMS send only shows a toast; the countdown keeps running
						// and keeps further requests blocked.
						if(type==ConstUtils.LOGIN_REQUEST_PHONE_SMS){
							ToastShow.MakeTextAndShow(getActivity(),
									getActivity().getResources()
											.getString(
													ResourceHelper.getIdentifier(getActivity(),
													"R.string.send_code_success")),
									Toast.LENGTH_SHORT);
						}else {
							// The UI steps are skipped when detached, but the preference writes
							// below still run for a successful bind.
							if (getActivity() != null) {
                            initFragment(6);
							InputIdentifyingCodeBtn.setClickable(true);
							InputIdentifyingCodeBtn.setText(getResources().getString(
									ResourceHelper.getIdentifier(getActivity(),
											"R.string.get_identifying_code")));
							Toast.makeText(getActivity(), "手机绑定成功",
									Toast.LENGTH_SHORT).show();
							}
							// Editor puts with a repeated key keep the last value, so "tel_status"
							// and "phone" written here can be overwritten below.
							SharedPreferences.Editor edit = loginShared.edit();
							edit.putString("tel_status", "2");
							edit.putString("phone", InputCellPhoneNumEt.getText()
									.toString().trim());
							// For a temporary login the stored session moves to the phone account:
							// phone session data is saved, temp entries are cleared, the temp
							// account record is deleted, and a phone account record is added
							// unless one with that session id already exists.
							if(isTmp){
								edit.putString("phonesessionid", result.get(0).getSessionid());//用户sessionid
								edit.putLong("phoneCurrentTime", System.currentTimeMillis());
								// 通过暂存登录切换到手机登录重新存储手机账号
								edit.putString("phone", result.get(0).getTel_number());//手机
								edit.putString("phone_user_name", result.get(0).getUser_name());//手机账号的用户u字段
								edit.putString("tmpsessionid", null);
								edit.putLong("tmpCurrentTime",0);
								edit.putString("tmp_user_name", null);
								DownLoadDao downLoadDao =new DownLoadDao(getActivity());
								downLoadDao.deleteInfobyName(tmp_user_name);
								downLoadDao.close();
								// No account record is added when the server returns an empty
								// session id.
								if(!TextUtils.isEmpty(result.get(0).getSessionid())) {
									DownLoadDao dao = new DownLoadDao(getActivity());
									AccountBean accountBean = new AccountBean();
									accountBean.setSessionId( result.get(0).getSessionid());
									accountBean.setUserName(result.get(0).getUser_name());
									accountBean.setShowName(result.get(0).getTel_number());
									accountBean.setType("phone");
									boolean exist=dao.isExist(result.get(0).getSessionid());
									if(!exist) {
										dao.addInfo(accountBean);
									}
									dao.close();
								}
							}
							// "pwd" receives the `p` value sent in the request, which is the area
							// code joined to the number.
							edit.putString("pwd", bean.getP());
							edit.putString("uin", result.get(0).getUin());
							edit.putString("email_status", result.get(0)
									.getEmail_status());
							// Replaces the "2" written earlier with the status the server
							// returned.
							edit.putString("tel_status", result.get(0)
									.getTel_status());
							edit.putInt("verify_realname", result.get(0)
									.getVerify_realname());
							edit.putInt("rnclose", result.get(0).getRnclose());
							edit.putInt("telclose", result.get(0).getTelclose());
							edit.putInt("guesttelclose", result.get(0)
									.getGuesttelclose());
							edit.putString("mt", result.get(0).getMt());
							edit.putInt("area_code", result.get(0).getArea_code());
							edit.putInt("area_code_ver", result.get(0).getArea_code_ver());
							// Every value is persisted together by this single commit.
							edit.commit();
						}
					}
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}
			}

		}.execute();
	}
	/**
	 * Non-"86" codes accept any non-empty input; "86" applies the mainland pattern.
	 */
	private boolean checkPhone(String phone){
		// 其他区号与登录时一样不按大陆号码的格式查，填了号码即可
		if (!"86".equals(ac)) {
			return phone.length() > 0;
		}
		// The pattern allows an optional "86" or "+86", then "1", a digit 1–9 and nine more
		// digits; "15" followed by nine digits passes, while "10" followed by nine digits fails.
		String regExp = "((\\+86)|(86))?(1)[1-9]\\d{9}";
		return phone.matches(regExp);
	}

	@Override
	public void cancelClick(String sessionId, String userName, String showName, String type) {//账号

	}

	@Override
	public void contentClick(String s){//选中区号
	  // Stores the chosen code, hides the list and shows the code with a plus, for example "+852".
	  ac=s;
		rlPhoneArea.setVisibility(View.GONE);
		tv_86.setText("+"+ac);

	}
}
