/*
 * A bottom dialog for switching the signed-in account among saved phone, email and "tmp" accounts,
 * or for ending one account's saved session. assignViews binds the views and the list adapter, and
 * onClick dispatches on view id. Choosing an account (a row tap, a list tap through contentClick,
 * or a list refresh in msghandler) sets type, loginSessionId and loginUserName. The next button
 * sends those three values through sessionLogin. Cancelling goes through unRegisterSession, whose
 * background task clears that account's stored session and posts a message to msghandler, which
 * either reloads the list or closes this dialog for the welcome dialog.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.adapter.AccountAdapter;
import com.lornedex.count.bean.AccountBean;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.dialog.db.DownLoadDao;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ErrorCodeUtils;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.ScreenUtils;
import com.lornedex.count.utils.SharePreUtil;
import com.lornedex.count.utils.ToastShow;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * The class is both CancelClick and ContentClick for AccountAdapter, so the adapter's per-row
 * cancel and select taps arrive at cancelClick and contentClick.
 */
public class ChangeAccountDialog extends BaseBottomDialog implements View.OnClickListener,AccountAdapter.CancelClick,AccountAdapter.ContentClick{
	private Context context;
	private ListView lv_account;
	private RelativeLayout rlBack,rlClose;
	private ImageView ivBack,iv_email_cancel,iv_phone_cancel,iv_tmp_cancel;
	private ImageView tv_account,ivChange;
	private TextView tv_phone_next,et_phone,tv_register_email,tvEmail,tvPhone,tvTmp;
	private RelativeLayout rl_email,rl_phone,rl_tmp;
	private LinearLayout rl_account;
	private AccountAdapter accountAdapter; 
	private OnRequesterSelectedListener mOnRequesterSelectedListener;
	/**
	 * The dialog style is looked up by resource name through ResourceHelper rather than through an
	 * R constant, as are every layout, id and drawable in this class.
	 */
	public ChangeAccountDialog(Context context) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context; 

	}

	/**
	 * The same as the first constructor, but it also stores a listener that
	 * setOnRequesterSelectedListener can replace later.
	 */
	public ChangeAccountDialog(Context context, OnRequesterSelectedListener onRequesterSelectedListener) {
		super(context, ResourceHelper.getResource(context, "R.style.no_animation_dialog"));
		this.context = context;
		mOnRequesterSelectedListener = onRequesterSelectedListener;

	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.change_account_dialog");

	}

	@Override
	public void assignViews() {
		// The adapter gets this dialog as both callbacks, and it must exist before setAdapter
		// below binds it to the list.
		accountAdapter = new AccountAdapter(this, this);
		ivBack = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_back"));
		rlClose = (RelativeLayout) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_close"));
		tv_phone_next = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next"));
		et_phone = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.et_phone"));
		tv_register_email = (TextView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_register_email"));
		tv_account = (ImageView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_86"));
		ivChange = (ImageView) findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_change_accout"));
		rl_email = (RelativeLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_email"));
		rl_phone = (RelativeLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_phone"));
		rl_tmp = (RelativeLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_tmp"));
		tvEmail =(TextView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_emails"));
		tvPhone =(TextView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_phones"));
		tvTmp =(TextView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_tmps"));
		iv_email_cancel = (ImageView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_email_cancel"));
		iv_phone_cancel = (ImageView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_phone_cancel"));
		iv_tmp_cancel = (ImageView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.iv_tmp_cancel"));
		rl_account = (LinearLayout)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rl_accout"));
		lv_account = (ListView)findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_account"));
		lv_account.setAdapter(accountAdapter);
		// The account field starts with the display form of showName as returned by
		// GameWrapper.getShowStr.
		et_phone.setText(GameWrapper.getShowStr(showName,context));
		ivChange.setImageResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.btn_down_back"));
		// The icon depends on the current account kind. "phone" and "email" get their own icons,
		// and any other value, "tmp" included, gets the generic user icon.
		String cur_account_type = GameWrapper.isPhoneOrEmail(context);
		if(cur_account_type.equals("phone"))
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mobile"));
		}
		else if(cur_account_type.equals("email"))
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mail"));
		}
		else
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.usericon"));
		}
		// Listeners are attached only after every findViewById above, because initLisenter reads
		// these fields.
		initLisenter();
	}
	/**
	 * Listeners are registered for the close area, the next and register buttons, the drop-down
	 * arrow, and each of the three saved-account rows with its label and cancel icon.
	 */
	private void initLisenter() {
		rlClose.setOnClickListener(this);
		tv_phone_next.setOnClickListener(this);
		tv_register_email.setOnClickListener(this);
		ivChange.setOnClickListener(this);
		iv_email_cancel.setOnClickListener(this);
		iv_phone_cancel.setOnClickListener(this);
		iv_tmp_cancel.setOnClickListener(this);
		tvTmp.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_tmp.setOnClickListener(this);
		
	}
	
	public void setOnRequesterSelectedListener(OnRequesterSelectedListener listener){
		mOnRequesterSelectedListener = listener;
	}
	@Override
	public void onClick(View v) {
		// Every branch resolves its id by name at click time and compares it with v.getId(), so
		// the first matching id in this chain wins.
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_back")) {
			dismiss();
			
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.rl_close")) {
			dismiss();
			// The close area and the register button behave the same: set GameWrapper's mtype to
			// "change", close this dialog and open a WelcomeDialog in "change" mode.
			GameWrapper.setMtype("change");
			new WelcomeDialog(context, "change").show();
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.et_phone")) {
			// clicks on the account field itself do nothing
		} else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phone_next")) {
			// Logs in with whatever account was chosen last: a row label tap, contentClick or an
			// UPDATESET refresh.
			sessionLogin(loginSessionId,loginUserName,type);
			

		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_register_email")) {
			dismiss();
			GameWrapper.setMtype("change");
			new WelcomeDialog(context, "change").show();
			
			
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_change_accout")) {

			// The arrow toggles the account list. The list opens with the up arrow and closes with
			// the down arrow.
			if(rl_account.getVisibility()==View.GONE)
			{
				rl_account.setVisibility(View.VISIBLE);
				ivChange.setImageResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.btn_up_back"));
			}
			else
			{
				rl_account.setVisibility(View.GONE);
				ivChange.setImageResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.btn_down_back"));
			}
			// The saved accounts are read again from DownLoadDao on every toggle, whether opening
			// or closing. They are reversed so the list shows them in the opposite order to
			// queryInfo.
			DownLoadDao mDownLoadDao = new DownLoadDao(context);
			List<AccountBean> accountBeen = mDownLoadDao.queryInfo();
			mDownLoadDao.close();
			Collections.reverse(accountBeen);
			// With more than two saved accounts, rl_account is resized through
			// ScreenUtils.fitScreen with the 0.27 factor. With two or fewer it keeps its layout
			// size.
			if (accountBeen != null&&accountBeen.size()>2)
			{
				RelativeLayout rlTmp = new RelativeLayout(context);
				ScreenUtils.fitScreen(context,rlTmp, rl_account, 0, 0.27, 0, 0, 0, 0);
			}
			accountAdapter.update(accountBeen);
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_email_cancel")) {
			// If neither the phone row nor the tmp row is visible, the email row is the last one
			// left. Removing it opens the welcome dialog and closes this one. Otherwise only the
			// email row is hidden.
			if(rl_phone.getVisibility()!=View.VISIBLE
					&&rl_tmp.getVisibility()!=View.VISIBLE)
			{
				DialogUtil.openWelcomDialog(context);
				// The account field is cleared only when it shows the account being removed,
				// compared after trimming both texts.
				if(tvEmail.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_email.setVisibility(View.GONE);
				// unRegisterSession only starts a background request, so dismiss runs at once and
				// the request's result arrives after the dialog is gone.
				unRegisterSession(emailsessionId,email_user_name,"email");
				dismiss();
			}
			else
			{
				if(tvEmail.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_email.setVisibility(View.GONE);
				unRegisterSession(emailsessionId,email_user_name,"email");
			}
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_phone_cancel")) {
			// The same last-row rule for the phone row: the email and tmp rows decide whether the
			// welcome dialog replaces this one.
			if(rl_email.getVisibility()!=View.VISIBLE
					&&rl_tmp.getVisibility()!=View.VISIBLE)
			{
				DialogUtil.openWelcomDialog(context);
				if(tvPhone.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_phone.setVisibility(View.GONE);
				unRegisterSession(phonesessionId,phone_user_name,"phone");
				dismiss();
			}
			else
			{
				if(tvPhone.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_phone.setVisibility(View.GONE);
				unRegisterSession(phonesessionId,phone_user_name,"phone");
			}
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.iv_tmp_cancel")) {
			// The same last-row rule for the tmp row: the email and phone rows decide whether the
			// welcome dialog replaces this one.
			if(rl_email.getVisibility()!=View.VISIBLE
					&&rl_phone.getVisibility()!=View.VISIBLE)
			{
				DialogUtil.openWelcomDialog(context);
				if(tvTmp.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_tmp.setVisibility(View.GONE);
				unRegisterSession(tmpsessionId,tmp_user_name,"tmp");
				dismiss();
			}
			else
			{
				if(tvTmp.getText().toString().trim().equals(et_phone.getText().toString().trim()))
				{
					et_phone.setText("");
				}
				rl_tmp.setVisibility(View.GONE);
				unRegisterSession(tmpsessionId,tmp_user_name,"tmp");
			}
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_tmps")) {
			// Tapping a label selects that account but does not log in. All three rows are hidden,
			// the label goes into the account field, the matching stored session id and user name
			// become the login target, and the next button is shown.
			type = "tmp";
			rl_email.setVisibility(View.GONE);
			rl_phone.setVisibility(View.GONE);
			rl_tmp.setVisibility(View.GONE);
			et_phone.setText(tvTmp.getText().toString().trim());
			loginSessionId = tmpsessionId;
			loginUserName = tmp_user_name;
			tv_phone_next.setVisibility(View.VISIBLE);
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_phones")) {

			type = "phone";
			rl_email.setVisibility(View.GONE);
			rl_phone.setVisibility(View.GONE);
			rl_tmp.setVisibility(View.GONE);
			et_phone.setText(tvPhone.getText().toString().trim());
			loginSessionId = phonesessionId;
			loginUserName = phone_user_name;
			tv_phone_next.setVisibility(View.VISIBLE);
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_emails")) {
			type = "email";
			rl_email.setVisibility(View.GONE);
			rl_phone.setVisibility(View.GONE);
			rl_tmp.setVisibility(View.GONE);
			et_phone.setText(tvEmail.getText().toString().trim());
			loginSessionId = emailsessionId;
			loginUserName = email_user_name;
			tv_phone_next.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Builds a "login2" request with t "2". The sign is the MD5 hex of AppId, AppKey, "login", t,
	 * user name, session id and uuid joined in that order. For example, app id "a", key "k", user
	 * "u", session "s" and uuid "d" give the hash of "akloginusd".
	 */
	private void sessionLogin(String sessionId, String user_name,final String type)
	{
		Log.e("sessionLogin", "session login");
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setS(sessionId);
		mCountBean.setU(user_name);
		mCountBean.setT("2");
		mCountBean.setUuid(uuId);
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getU() + mCountBean.getS() + mCountBean.getUuid();
		try
		{
			// UTF-8 is a charset Java always supports, so the catch is not expected to run. If it
			// did, szSign would stay the unhashed string.
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));

		loadSessionLoginData(mCountBean,type);
	}

	/**
	 * Builds the same "login2" request with t "3" to end a session. The type is passed on so the
	 * result handler knows which stored keys to clear.
	 */
	private void unRegisterSession(String sessionId, String user_name,final String type) {
		Log.e("unRegisterSession", "unregister session");
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setS(sessionId);
		mCountBean.setU(user_name);
		mCountBean.setT("3");
		mCountBean.setUuid(uuId);
		// Unlike login, this sign leaves out the user name and uuid even though both are set on
		// the bean. App id "a", key "k" and session "s" give the hash of "aklogin3s".
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getS();
		try
		{
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		loadCancelSessionData(mCountBean,type);
	
	}
	/**
	 * Sends the login request off the main thread and applies the result on the main thread.
	 * beanTmp is final so the anonymous task can read it, and onPostExecute later uses it for
	 * "pwd".
	 */
	private void loadSessionLoginData(CountBean bean,String type) {
		final CountBean beanTmp = bean;
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>()
		{
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;//暂时值 

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params)
			{
				try
				{
					service = new DataServiceImpl();
					// Any exception is caught here and templeDatas stays null, so onPostExecute
					// shows the retry toast instead of failing.
					templeDatas = service.loadNearbyListData(beanTmp, ConstUtils.LOGIN_SESSIONID);
					Log.d("dev_user", "快速游戏");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute()
			{

				// The progress dialog is shown only when there is a context. onPostExecute closes
				// it under the same check.
				if (context != null)
				{
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result)
			{
				// The pause tag is set before the result is checked, so it is set on success, on
				// an error status and on a null result alike.
				SharePreUtil.setOnPauseTag(true,context);
				if (context != null)
				{
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null)
				{
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}
				else
				{
					// Only the first element of the result is read. Status "1" is an error, and
					// its error_code is turned into a message through ErrorCodeUtils.
					if (result.get(0).getStatus().equals("1"))
					{
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());

						Log.e("LoginFragment", msg);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						// This branch compares the parsed message text, so it only fires while
						// ErrorCodeUtils returns exactly this string for an expired session. It
						// then opens the welcome dialog so the user can sign in again.
						if (msg.equals("SessionId过期"))
						{
							ProgressDialogUtil.dismissProgressDialog();
							 DialogUtil.openWelcomDialog(context);

						}
					}
					else
					{
						// On success, the session id, the time and the user name are stored under
						// keys for the chosen type. The phoneLogin and emailLogin flags record
						// which kind is active, and a tmp login sets both flags to false.
						SharedPreferences.Editor edit = loginShared.edit();
						if(type.equals("tmp"))
						{
							edit.putString("tmpsessionid", result.get(0).getSessionid());
							edit.putLong("tmpCurrentTime", System.currentTimeMillis());
							edit.putString("phone", result.get(0).getTel_number());
							edit.putString("email", result.get(0).getEmail());

							edit.putString("tmp_user_name", result.get(0).getUser_name());
							edit.putBoolean("phoneLogin",false);
							edit.putBoolean("emailLogin", false);
						}
						else if(type.equals("phone"))
						{
							edit.putString("phonesessionid", result.get(0).getSessionid());
							edit.putLong("phoneCurrentTime", System.currentTimeMillis());
							edit.putString("phone", result.get(0).getTel_number());
							edit.putString("email", result.get(0).getEmail());

							edit.putString("phone_user_name", result.get(0).getUser_name());
							edit.putBoolean("phoneLogin",true);
							edit.putBoolean("emailLogin", false);
						}
						else if(type.equals("email"))
						{
							edit.putString("emailsessionid", result.get(0).getSessionid());
							edit.putLong("emailCurrentTime", System.currentTimeMillis());
							edit.putString("phone", result.get(0).getTel_number());
							edit.putString("email", result.get(0).getEmail());
							edit.putString("email_user_name", result.get(0).getUser_name());
							edit.putBoolean("phoneLogin",false);
							edit.putBoolean("emailLogin",true);
						}
						// The fields below are written for every account type from the same first
						// result element.
						edit.putString("mt", result.get(0).getMt());
						edit.putString("pwd", beanTmp.getP());
						
						
						//uin
						edit.putString("uin", result.get(0).getUin());
						
						edit.putString("email_status", result.get(0).getEmail_status());
						edit.putString("tel_status", result.get(0).getTel_status());
						edit.putInt("verify_realname", result.get(0).getVerify_realname());
						edit.putInt("show_switch", result.get(0).getShow_switch());
						// commit writes synchronously, so the stored session is in place before
						// the success dialog opens and this dialog closes.
						edit.commit();
						int verify_realname = result.get(0).getVerify_realname();
						DialogUtil.openLoginSuccessDialog(context);
						ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
			        	dismiss();
					}

				}

			}

		}.execute();
	}
	

	/**
	 * Sends the session-cancel request in the background. On success it clears that type's stored
	 * session and tells msghandler whether any saved accounts remain.
	 */
	private void loadCancelSessionData(CountBean bean, String type) {
		final CountBean beanTmp = bean;
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>()
		{
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;//暂时值 

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params)
			{
				try
				{
					service = new DataServiceImpl();
					// As with login, an exception leaves templeDatas null, which leads to the
					// retry toast.
					templeDatas = service.loadNearbyListData(beanTmp, ConstUtils.CANCEL_SESSIONID);
					Log.d("dev_user", "快速游戏");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute()
			{

				if (context != null)
				{
					ProgressDialogUtil.showProgressDialog(context);
				}
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(List<FeedbackInfoBean> result)
			{
				SharePreUtil.setOnPauseTag(true,context);
				if (context != null)
				{
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if (result == null)
				{
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}
				else
				{
					// An error status only shows the parsed message. No stored data changes and no
					// handler message is sent.
					if (result.get(0).getStatus().equals("1"))
					{
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());

						Log.e("LoginFragment", msg);
						ToastShow.MakeTextAndShow(context, msg, Toast.LENGTH_SHORT);
					}
					else
					{
						SharedPreferences loginShared = context.getSharedPreferences("LoginInfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = loginShared.edit();
						// Each type clears its own session id, time and user name. Reading the key
						// back after commit sets the matching field to null, so it agrees with
						// storage. A type that matches none of the three leaves preferences
						// untouched.
						if(!TextUtils.isEmpty(type)&&type.equals("phone"))
						{
							
							edit.putString("phonesessionid", null);
							edit.putLong("phoneCurrentTime", 0);
							edit.putString("phone_user_name", null);
							edit.commit();
							phonesessionId = loginShared.getString("phonesessionid", null);
						}
						else if(!TextUtils.isEmpty(type)&&type.equals("email"))
						{
							edit.putString("emailsessionid", null);
							edit.putLong("emailCurrentTime", 0);
							edit.putString("email_user_name", null);
							edit.commit();
							emailsessionId = loginShared.getString("emailsessionid", null);
						}
						else if(!TextUtils.isEmpty(type)&&type.equals("tmp"))
						{
							edit.putString("tmpsessionid", null);
							edit.putLong("tmpCurrentTime", 0);
							edit.putString("tmp_user_name", null);
							edit.commit();
							tmpsessionId = loginShared.getString("tmpsessionid", null);
						}
						// The list is read again after clearing. An empty list sends VISABLE,
						// which closes the dialog. A non-empty list sends UPDATESET, which
						// refreshes the rows.
						DownLoadDao mDownLoadDao = new DownLoadDao(context);
						List<AccountBean> accountBeen = mDownLoadDao.queryInfo();
						Collections.reverse(accountBeen);
						mDownLoadDao.close();
						if (accountBeen.isEmpty())
						{
							Message msg = new Message();
							msg.what = VISABLE;
							msghandler.sendMessage(msg);
						}
						else
						{
							Message msg = new Message();
							msg.what = UPDATESET;
							msghandler.sendMessage(msg);
						}
						
					}

				}

			}

		}.execute();
}

	private boolean checkMail(String mail)
	{
		return mail.matches("([a-zA-Z0-9]|[_])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]{2,}){1,}");
	}

	/**
	 * The local record is deleted by showName right after the request starts. The task's
	 * onPostExecute runs later on the main thread, so its query already misses this account.
	 */
	@Override
	public void cancelClick(String sessionId, String userName,String showName, String type) {
		unRegisterSession(sessionId,userName,type);
		DownLoadDao mDownLoadDao = new DownLoadDao(context);
		mDownLoadDao.deleteInfobyName(showName);
		mDownLoadDao.close();
		
		
	}

	/**
	 * Makes the tapped account the login target, closes the list and sets the icon by type. Unlike
	 * a row label tap, it does not change the next button's visibility.
	 */
	@Override
	public void contentClick(String sessionId, String userName, String showName,String type) {
		this.type = type;
		rl_account.setVisibility(View.GONE);
		et_phone.setText(GameWrapper.getShowStr(showName,context));
		loginSessionId = sessionId;
		loginUserName = userName;
		if(type.equals("phone"))
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mobile"));
		}
		else if(type.equals("email"))
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mail"));
		}
		else
		{
			tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.usericon"));
		}
		
	}


	/**
	 * The callback a caller supplies through the second constructor or
	 * setOnRequesterSelectedListener.
	 */
	public interface OnRequesterSelectedListener{
		public void onRequesterSelected();
	}
	
	/**
	 * Handles the two codes sent at the end of loadCancelSessionData and updates views from
	 * handleMessage.
	 */
	public  Handler msghandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// No saved accounts remain, so the list is hidden, the welcome dialog opens, and this
			// dialog closes.
			if(msg.what == VISABLE)
			{
				
				rl_account.setVisibility(View.GONE);
				DialogUtil.openWelcomDialog(context);
				ChangeAccountDialog.this.dismiss();
				
			}
			else if(msg.what == UPDATESET)
			{
				// Accounts remain, so the adapter reloads them. The account returned by
				// getOneAccount becomes the login target, with its name, session, type, icon and a
				// visible next button. If it returns null, the previous target stays.
				DownLoadDao mDownLoadDao = new DownLoadDao(context);
				List<AccountBean> accountBeen = mDownLoadDao.queryInfo();
				accountAdapter.update(accountBeen);
				AccountBean curaccount =accountAdapter.getOneAccount();
				if(curaccount != null)
				{
					et_phone.setText(curaccount.getShowName());
					loginSessionId = curaccount.getSessionId();
					loginUserName = curaccount.getUserName();
					tv_phone_next.setVisibility(View.VISIBLE);
					type =  curaccount.getType();
					if(type.equals("phone"))
					{
						tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mobile"));
					}
					else if(type.equals("email"))
					{
						tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.user_mail"));
					}
					else
					{
						tv_account.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.usericon"));
					}
				}
			}
		};
		
		
	};
	
	/**
	 * The message codes exchanged between loadCancelSessionData and msghandler. Each value must
	 * stay distinct so handleMessage can tell them apart.
	 */
	public static final int VISABLE =1;
	public static final int UPDATESET =2;
}
