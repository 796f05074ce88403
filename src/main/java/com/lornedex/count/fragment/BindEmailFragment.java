/*
 * Binds an email address to the logged-in account in two steps. The code button checks the address
 * format and asks the server whether the address is already registered. Only then does it request
 * a verification code, while a 60-second countdown blocks repeat requests. The bind button sends
 * the address, the typed code, the session and the user name. Every request is a CountBean signed
 * with the MD5 hex of app id, app key, the literal "login", its t value and request-specific
 * fields, then run on an AsyncTask through DataServiceImpl. On success the fragment shows
 * FragmentFactory module 6 and writes the new email state into loginShared, which, like AppId,
 * AppKey, uuId, sessionId, user_name, isTmp and propertiesInfo, comes from BackHandledFragment.
 */
package com.lornedex.count.fragment;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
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

@SuppressLint("ValidFragment")
public class BindEmailFragment extends BackHandledFragment implements
		OnClickListener {

	private EditText InputEmailAddressEt;
	private EditText InputIdentifyingCodeEt;
	private TextView InputCountEt;
	private TextView InputIdentifyingCodeBtn;
	private Button BindingBtn;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private FragmentManager fragmentManager;
	private String szIdentifyingCode = "";// 验证码
	/**
	 * True while a new code may be requested. Each countdown tick clears it. It is set back to
	 * true when the countdown finishes or when a code request fails.
	 */
	private boolean isSend = true;// 是否可以点击发送验证码
	/**
	 * Holds the countdown from the most recent code request; it stays null until the first
	 * request. onDestroy cancels it so ticks do not reach a destroyed view.
	 */
	private CountDownTimer timer;

	@Override
	public void onResume() {
		// Orientation is reapplied on every resume from the ScreenFlag preference; an absent flag
		// means portrait.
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
		// Created once per fragment instance; the bind response handler replaces its contents with
		// the latest server reply.
		feedBackInfoDatas = new ArrayList<>();
	}

	@SuppressLint("WrongViewCast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are looked up by name string through ResourceHelper, so each
		// name here must match a resource name exactly.
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(),
				"R.layout.bindemail_fragment"), null);
		InputCountEt = (TextView) view.findViewById(ResourceHelper.getIdentifier(
				this.getActivity(), "R.id.inputCountEt"));
		InputEmailAddressEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(this.getActivity(), "R.id.inputEmailAddressEt"));
		InputIdentifyingCodeEt = (EditText) view.findViewById(ResourceHelper
				.getIdentifier(this.getActivity(),
						"R.id.inputIdentifyingCodeEt"));
		InputIdentifyingCodeBtn = (TextView) view.findViewById(ResourceHelper
				.getIdentifier(this.getActivity(), "R.id.getIdentifyingCodeBtn"));
		BindingBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(
				this.getActivity(), "R.id.bindingBtn"));
		fragmentManager = getFragmentManager();

		InputIdentifyingCodeBtn.setOnClickListener(this);
		BindingBtn.setOnClickListener(this);
		// The account name comes from the inherited user_name and is shown read-only.
		InputCountEt.setText(user_name);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false means this fragment never consumes the back press itself.
		return false;
	}

	@Override
	public void onClick(View v) {

		// Click targets are told apart by resolving the id names again on each click and comparing
		// them to the clicked view's id.
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.bindingBtn")) {
			bindEmail();
		} else if (v.getId() == ResourceHelper.getIdentifier(getActivity(),
				"R.id.getIdentifyingCodeBtn")) {

            // Only an address that passes checkMail reaches the registration check, so a badly
            // formed address never costs a server call.
            boolean isMatched = checkMail(InputEmailAddressEt.getText().toString().trim());
            if (isMatched) {
                ///判断是否已经被注册
                jugeEmailRegister();
            } else {
                Toast.makeText(getActivity(), "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            }
		}
	}

    /**
     * 判断邮箱是否注册
     */
    private void jugeEmailRegister() {
        // The precheck sign covers app id, app key, "login", t and email only; uuid is set on the
        // bean but is not part of this sign.
        CountBean mCountBean = new CountBean();
        mCountBean.setC("login2");
        mCountBean.setAppId(AppId);
        mCountBean.setAppKey(AppKey);
        mCountBean.setEmail(InputEmailAddressEt.getText().toString().trim());// 邮箱
        mCountBean.setT("17");
        mCountBean.setUuid(uuId);
        String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
                + "login" + mCountBean.getT() + mCountBean.getEmail();
        try {
            // The encoding name is a fixed literal, so the catch cannot be reached in practice; if
            // it were, the unhashed string would be sent as the sign.
            szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        mCountBean.setSign(szSign);
        mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));

        loadEmailData(mCountBean);
    }

    /**
     * Runs the registration check in the background with type REGISTER_EMAIL_IS. Only a reply
     * whose first item has status other than "1" and email_exist other than 1 goes on to request a
     * code.
     */
    private void loadEmailData(final  CountBean bean) {
        new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

            private List<FeedbackInfoBean> templeDatas;
            private DataService service;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params) {
                try {
                    service = new DataServiceImpl();
                    // Any exception is swallowed and leaves templeDatas null, which onPostExecute
                    // turns into the "try later" toast.
                    templeDatas = service.loadNearbyListData(bean,
                            ConstUtils.REGISTER_EMAIL_IS);
                    Log.d("DebugTag", "快速游戏");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute() {

                // The fragment may already be detached when the task starts, so the dialog is
                // shown only while an activity exists.
                if (getActivity() != null) {
                    ProgressDialogUtil.showProgressDialog(getActivity());
                }

                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(List<FeedbackInfoBean> result) {

                if (getActivity() != null) {
                    ProgressDialogUtil.dismissProgressDialog();
                }


                super.onPostExecute(result);
                // The dialog is dismissed first so it cannot linger; the toasts below need a live
                // activity.
                if (getActivity() == null) {
                    return;
                }
                if (result == null) {
                    ToastShow
                            .MakeTextAndShow(getActivity(), "稍后重试！", Toast.LENGTH_SHORT);
                } else {
                    String msg = "";
                    // Only the first reply item is read; status "1" marks a failure whose
                    // error_code ErrorCodeUtils maps to a message.
                    if (result.get(0).getStatus().equals("1")) {
                        // 失败

                        msg = ErrorCodeUtils.parseErrorCode(result.get(0)
                                .getError_code());
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else if (result.get(0).getEmail_exist() == 1) {

                        ToastShow.MakeTextAndShow(getActivity(),"该邮箱已被注册", Toast.LENGTH_SHORT);

                    }else {
                        //发送验证码
                        requestSmsCode();
                    }
                }

            }

        }.execute();
    }

	/**
	 * 发送验证码
	 */
	private void requestSmsCode() {
		// The countdown starts before the request is sent, so the button shows the countdown at
		// once. The send handler cancels the countdown and resets isSend if the send fails.
		if (isSend) {
			// Runs 60000 ms with 1000 ms ticks. With 42500 ms left, the label reads 42500 / 1000 =
			// 42 followed by "秒后重发".
			timerCount(60000, 1000);
			CountBean mCountBean = new CountBean();
			mCountBean.setC("login2");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			mCountBean.setEmail(InputEmailAddressEt.getText().toString().trim());// 邮箱
			mCountBean.setT("11");
			mCountBean.setUuid(uuId);
			mCountBean.setSt("2");
			// Unlike the precheck, this sign also appends uuid; st is set but not signed.
			String szSign = mCountBean.getAppId() + mCountBean.getAppKey()
					+ "login" + mCountBean.getT() + mCountBean.getEmail()
					+ mCountBean.getUuid();
			try {
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			loadData(mCountBean, ConstUtils.REQUEST_EMAIL_SMS);
		}
	}

	private void activeBind(final CountBean bean) {
		new AsyncTask<Void, Void, String>() {

			private String templeDatas;
			private DataService service;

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
			protected void onPostExecute(String result) {

				super.onPostExecute(result);

				if (result == null) {
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT)
							.show();
					InputIdentifyingCodeBtn.setClickable(true);
					InputIdentifyingCodeBtn.setText(getResources().getString(
							ResourceHelper.getIdentifier(getActivity(),
									"R.string.get_identifying_code")));
				} else {
					if ("0".equals(result)) {
						initFragment(6);
						InputIdentifyingCodeBtn.setClickable(true);
						InputIdentifyingCodeBtn.setText(getResources()
								.getString(
										ResourceHelper.getIdentifier(
												getActivity(),
												"R.string.get_identifying_code")));

                        Toast.makeText(getActivity(),"邮箱绑定成功", Toast.LENGTH_SHORT).show();

						// 绑定成功后，修改本地缓存
						SharedPreferences.Editor edit = loginShared.edit();
						edit.putString("email_status", "2");
						edit.putString("email", InputEmailAddressEt
								.getText().toString().trim());
						edit.commit();

					} else {
                        Toast.makeText(getActivity(),"绑定失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();

	}

	/**
	 * 绑定邮箱
	 */
	private void bindEmail() {

		// The bind sign order is app id, app key, "login", t, user name, email, code, session,
		// uuid; pack is sent but not signed. The typed code goes out as is, even when empty.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);

		mCountBean.setPack(ConstUtils.pack);

		mCountBean.setEmail(InputEmailAddressEt.getText().toString().trim());
		mCountBean.setS(sessionId);// session
		mCountBean.setU(user_name);
		mCountBean.setCode(InputIdentifyingCodeEt.getText().toString().trim());
		mCountBean.setT("14");


		mCountBean.setUuid(uuId);// 设备号

		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login"
				+ mCountBean.getT() + mCountBean.getU() + mCountBean.getEmail()
				+ mCountBean.getCode() + mCountBean.getS()
				+ mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
		// Uses the single-argument overload, which sends with type BIND_EMAIL and handles the bind
		// reply.
		loadData(mCountBean);

	}

	/**
	 * Puts the FragmentFactory fragment for moduleId into the content container. commit()
	 * schedules the transaction instead of running it at once.
	 */
	private void initFragment(int moduleId) {
		// 先退出表格点开本页时加入返回栈的记录，返回时不会再叠一层旧表格
		fragmentManager.popBackStack();
		FragmentTransaction beginTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		beginTransaction.replace(ResourceHelper.getIdentifier(getActivity(),
				"R.id.content"), fragment);
		beginTransaction.commit();
	}

	/**
	 * Sends the bind request. On a successful reply it updates the screen, if still attached, and
	 * always updates the stored login state.
	 */
	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.BIND_EMAIL);
					Log.d("DebugTag", "快速游戏");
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
				// The dialog is dismissed before the detached check, so it never outlives the
				// request.
				ProgressDialogUtil.dismissProgressDialog();

				super.onPostExecute(result);
				// 已离开本页：只有绑定成功还要记下结果，其余只是本页的提示
				if (getActivity() == null && (result == null || !"0".equals(result.get(0).getStatus()))) {
					return;
				}
				if (result == null) {
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT)
							.show();
				} else {
					String msg = "";
					// The screen switch and toast need an attached fragment; the preference writes
					// below run in either case.
					if ("0".equals(result.get(0).getStatus())) {
						if (getActivity() != null) {
						initFragment(6);

						msg = "邮箱绑定成功";
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						}

						// email_status is first set to "2" here. The server's value put later into
						// the same editor replaces it, because the last put for a key wins at
						// commit.
						SharedPreferences.Editor edit = loginShared.edit();
						edit.putString("email_status", "2");
						edit.putString("email", InputEmailAddressEt
								.getText().toString().trim());

						// For a temporary account, the session moves to the email keys and the tmp
						// keys are cleared. The old tmp_user_name row is deleted from DownLoadDao.
						// The email account is stored only if the reply carries a session id.
						if (isTmp) {
							edit.putString("emailsessionid", result.get(0)
									.getSessionid());
							edit.putLong("emailCurrentTime",
									System.currentTimeMillis());
							edit.putString("email_user_name", result.get(0)
									.getUser_name());

							edit.putString("tmpsessionid", null);
							edit.putLong("tmpCurrentTime", 0);
							edit.putString("tmp_user_name", null);

							DownLoadDao downLoadDao = new DownLoadDao(
									getActivity());
							downLoadDao.deleteInfobyName(tmp_user_name);
							downLoadDao.close();
							if (!TextUtils.isEmpty(result.get(0).getSessionid())) {

								DownLoadDao dao = new DownLoadDao(getActivity());
								AccountBean accountBean = new AccountBean();
								accountBean.setSessionId(result.get(0)
										.getSessionid());
								accountBean.setUserName(result.get(0)
										.getUser_name());
								accountBean.setShowName(result.get(0)
										.getEmail());
								accountBean.setType("email");
								// Checking by session id before addInfo keeps a repeated bind from
								// adding the same account twice.
								boolean exist = dao.isExist(result.get(0)
										.getSessionid());
								if (!exist) {
									dao.addInfo(accountBean);

								}
								dao.close();
							}

						}

						edit.putString("pwd", bean.getP());
						edit.putString("uin", result.get(0).getUin());
						edit.putString("email_status", result.get(0)
								.getEmail_status());
						edit.putString("tel_status", result.get(0)
								.getTel_status());
						edit.putInt("verify_realname", result.get(0)
								.getVerify_realname());

						edit.putInt("rnclose", result.get(0).getRnclose());
						edit.putInt("telclose", result.get(0).getTelclose());
						edit.putInt("guesttelclose", result.get(0)
								.getGuesttelclose());
						edit.putString("mt", result.get(0).getMt());

						// commit() writes every key above at once and returns only after the
						// write.
						edit.commit();
					} else {
						msg = ErrorCodeUtils.parseErrorCode(result.get(0)
								.getError_code());
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					}
					// Clearing first means the list always holds just the latest bind reply.
					feedBackInfoDatas.clear();

					if (feedBackInfoDatas.size() == 0) {
						feedBackInfoDatas.addAll(result);
					}
				}

			}

		}.execute();
	}

	/**
	 * Sends a code request of the given type. A null reply or status "1" cancels the countdown,
	 * sets isSend back to true and restores the button label, so the user can retry at once. Any
	 * other reply shows the send_code_success string.
	 */
	public void loadData(final CountBean bean, final int type) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {

			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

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
			protected void onPostExecute(List<FeedbackInfoBean> result) {

				super.onPostExecute(result);
				if (getActivity() == null) {
					return;
				}
				if (result == null) {
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT)
							.show();
					// timer is not null here, because requestSmsCode starts it before calling this
					// method.
					timer.cancel();
					isSend = true;
					InputIdentifyingCodeBtn.setClickable(true);
					InputIdentifyingCodeBtn.setText(getResources().getString(
							ResourceHelper.getIdentifier(getActivity(),
									"R.string.get_identifying_code")));
				} else {
					String msg = "";
					if (result.get(0).getStatus().equals("1")) {
						// 失败
						msg = ErrorCodeUtils.parseErrorCode(result.get(0)
								.getError_code());
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

						timer.cancel();
						isSend = true;
						InputIdentifyingCodeBtn.setClickable(true);
						InputIdentifyingCodeBtn.setText(getResources().getString(
								ResourceHelper.getIdentifier(getActivity(),
										"R.string.get_identifying_code")));
					} else {
						msg = getActivity().getResources()
								.getString(
										ResourceHelper.getIdentifier(
												getActivity(),
												"R.string.send_code_success"));

						ToastShow.MakeTextAndShow(getActivity(),msg, Toast.LENGTH_SHORT);
					}
				}
			}
		}.execute();
	}

	/**
	 * Each call replaces the stored timer and starts it. Ticks keep isSend false and show the
	 * remaining whole seconds on the code button.
	 */
	private void timerCount(int totalMillis, int countDown) {
		timer = new CountDownTimer(totalMillis, countDown) {

			@Override
			public void onTick(long millisUntilFinished) {
				InputIdentifyingCodeBtn.setText(String.valueOf(
						millisUntilFinished / 1000).concat("秒后重发"));
				isSend = false;
			}

			@Override
			public void onFinish() {
				InputIdentifyingCodeBtn.setText("获得验证码");
				// A finished countdown makes the code button usable again.
				isSend = true;
			}
		}.start();
	}

    /**
     * 验证邮箱正则是否正确
     */
    private boolean checkMail(String mail) {
        String mailPattern = "([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}";
        return mail.matches(mailPattern);
    }
}
