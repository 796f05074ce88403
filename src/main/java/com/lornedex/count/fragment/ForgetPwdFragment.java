/*
 * Handles a password-recovery form. The user enters an account name and a phone number or email;
 * regexes check and classify the input, and a signed RequestForgetPwdBean is sent through
 * DataService on a background AsyncTask. Layout and view ids are looked up at runtime by name
 * through ResourceHelper. The isClick flag is shared between the click handler and the task, so
 * only one request runs at a time. A result of "0" replaces this screen with the fragment
 * FragmentFactory returns for index 7; any other answer shows a toast.
 */
package com.lornedex.count.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.bean.RequestForgetPwdBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ForgetPwdFragment extends Fragment implements OnClickListener {
	private Button btn_back;
	private EditText InputCountEt, InputCellphoneEmailEt; // 账号和手机号或邮箱
	private Button FindPwdBtn; // 重置密码按钮
	/**
	 * Request gate: true while no recovery request is in flight. onClick sets it to false before
	 * calling loadData, and the task sets it back to true when it finishes.
	 */
	private boolean isClick = true;
	private FragmentManager fragmentManager;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private SharedPreferences propertiesInfo;
	private String AppId, AppKey;

	@Override
	public void onResume() {
		// Reads propertiesInfo, which is only assigned in onCreateView. This works because
		// onResume always runs after the view is created.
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
	}

	SharedPreferences loginShared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resource ids come from ResourceHelper string lookups instead of R constants. A renamed
		// layout or id would fail at runtime, not at compile time.
		View view = inflater.inflate(
				ResourceHelper.getIdentifier(getActivity(),
						"R.layout.forgetpwd_fragment"), null);
		InputCountEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.inputCountEt"));
		// The phone/email field is bound to the view id named inputPwdEt, so the layout must keep
		// that id name.
		InputCellphoneEmailEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(getActivity(), "R.id.inputPwdEt"));
		FindPwdBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.findPwdBtn"));

		btn_back = (Button) view.findViewById(ResourceHelper.getIdentifier(
				getActivity(), "R.id.btn_back"));
		btn_back.setOnClickListener(this);
		FindPwdBtn.setOnClickListener(this);
		fragmentManager = getFragmentManager();
		loginShared = getActivity().getSharedPreferences(
				"LoginInfo", Activity.MODE_PRIVATE);
		// Prefills the account with the last user id that LoginFragment saved in the LoginInfo
		// preferences. The default is an empty string, so the null check always passes.
		String szUserId = loginShared.getString("UserId", "");
		if (szUserId != null) {
			InputCountEt.setText(szUserId);
		}
		propertiesInfo = getActivity().getSharedPreferences(
				ConstUtils.PropertiesInfo, Activity.MODE_PRIVATE);
		AppId = propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey = propertiesInfo.getString(ConstUtils.AppKey, "");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved again on every click and compared with the clicked view's id, so one
		// listener serves both buttons.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.findPwdBtn")) {// 找回密码
			// Checks run in order: account first, then the phone/email field, then format. The
			// first failure shows its toast and no request is sent.
			if ("".equals(InputCountEt.getText().toString().trim())) {
				Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT)
						.show();
			} else if ("".equals(InputCellphoneEmailEt.getText().toString()
					.trim())) {
				Toast.makeText(getActivity(), "手机号或邮箱不能为空！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Email is tested before phone. A phone number can never contain '@', so the two
				// branches never both match.
				if (checkMail(InputCellphoneEmailEt.getText().toString().trim())) {
					RequestForgetPwdBean bean = new RequestForgetPwdBean();
					bean.setAppId(AppId);
					bean.setAppKey(AppKey);
					bean.setC("member");
					bean.setE(InputCellphoneEmailEt.getText().toString().trim());
					bean.setServiceURL(GameWrapper
							.getServiceURL(getActivity()));
					bean.setT("5");
					bean.setU(InputCountEt.getText().toString().trim());
					try {
						bean.setSign(DigestUtils.md5Hex(bean.getAppId()
								.concat(bean.getAppKey()).concat(bean.getC())
								.concat(bean.getT()).concat(bean.getU())
								.concat(bean.getE()).getBytes("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Ignores further taps while a request is running, which prevents duplicate
					// submissions.
					if (isClick) {
						isClick = false;
						loadData(bean);
					}
				} else if (checkPhone(InputCellphoneEmailEt.getText()
						.toString().trim())) {
					// Same as the email branch, but the field goes into P with T "6", and P (not
					// E) is last in the signed string.
					RequestForgetPwdBean bean = new RequestForgetPwdBean();
					bean.setAppId(AppId);
					bean.setAppKey(AppKey);
					bean.setC("member");
					bean.setP(InputCellphoneEmailEt.getText().toString().trim());
					bean.setServiceURL(GameWrapper
							.getServiceURL(getActivity()));
					bean.setT("6");
					bean.setU(InputCountEt.getText().toString().trim());
					try {
						bean.setSign(DigestUtils.md5Hex(bean.getAppId()
								.concat(bean.getAppKey()).concat(bean.getC())
								.concat(bean.getT()).concat(bean.getU())
								.concat(bean.getP()).getBytes("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (isClick) {
						isClick = false;
						loadData(bean);
					}
				} else {
					Toast.makeText(getActivity(), "请输入正确的手机号码或邮箱",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.btn_back")) {
			// Returns to the previous back-stack entry. LoginFragment pushes this screen onto the
			// back stack, so this goes back to login.
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Unlike LoginFragment's version, this never calls addToBackStack. After the swap, the back
	 * button does not return to this form.
	 */
	private void initFragment(int moduleId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(),
				"R.id.content"), fragment);
		transaction.commit();
	}

	/**
	 * 请求数据
	 */
	public void loadData(final RequestForgetPwdBean bean) {
		// The bean is final so the anonymous task can read it on the worker thread. The task's
		// result string decides what happens next in onPostExecute.
		new AsyncTask<Void, Void, String>() {
			private DataService service;
			private String templeDatas;

			@Override
			protected String doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.forgetPwd(bean);
				} catch (Exception e) {
					// On failure templeDatas stays null, and onPostExecute then shows the retry
					// toast. isClick is also reset here, and again in onPostExecute.
					isClick = true;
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
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Reopens the gate and dismisses the dialog before the activity check. This way a
				// detached fragment still leaves the dialog closed.
				isClick = true;
				ProgressDialogUtil.dismissProgressDialog();
				// The fragment may have been detached while the request ran. Without this check,
				// Toast and FragmentManager calls would get a null activity.
				if (getActivity() == null) {
					return;
				}
				if (result == null) {
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT)
							.show();

				} else {
					// Only the exact string "0" counts as success. Any other non-null reply is
					// reported as an unknown phone or email.
					if ("0".equals(result)) {
						initFragment(7);
					} else {
						Toast.makeText(getActivity(), "手机号或邮箱不存在！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	private boolean checkMail(String mail) {
		return mail.matches("([a-zA-Z0-9]|[_.+-])+" + "@"
				+ "([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}");

	}

	private boolean checkPhone(String phone) {

		// Accepts an optional +86 or 86 prefix, then 1, a digit from 1 to 9, and nine more digits
		// (11 digits in all). "+8613812345678" matches; "10123456789" fails because its second
		// digit is 0.
		return phone.matches("((\\+86)|(86))?"

		+ "(1)[1-9]\\d{9}");

	}
}
