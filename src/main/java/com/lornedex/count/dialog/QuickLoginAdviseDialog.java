/*
 * Offers a choice between account login, which just closes this dialog, and a quick guest login
 * that runs entirely from here. The quick path builds a signed CountBean in quickLoginGame and
 * sends it through loadData's AsyncTask to DataServiceImpl. On success it saves the guest session
 * both in the DownLoadDao account table and in loginShared. The listener given to the constructor
 * is told of success before the dialog moves on to phone binding or the login-success dialog.
 */
package com.lornedex.count.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.SharePreUtil;
import com.lornedex.count.utils.ToastShow;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class QuickLoginAdviseDialog extends BaseNewDialog implements View.OnClickListener{

	public interface OnRequesterSelectedListener {
		void onRequesterSelected();
	}
	public interface OnCloseListener {
		void onCloseListener();
	}
	private Context context;
	/**
	 * Invoked on both success paths of loadData, before the next dialog opens.
	 */
	private OnRequesterSelectedListener mOnRequesterSelectedListener;
	private TextView tv_accout;
	private TextView tv_quick;
	private static final int MSG_CANCEL = 111;

	public QuickLoginAdviseDialog(Context context, OnRequesterSelectedListener mOnRequesterSelectedListener) {
		super(context, ResourceHelper.getResource(context,
				"R.style.no_animation_dialog"));
		this.context = context;
		this.mOnRequesterSelectedListener = mOnRequesterSelectedListener;

	}

	@Override
	protected int setLayoutResourceID() {
		return ResourceHelper.getIdentifier(getContext(), "R.layout.quick_login_advise_dialog");
	}

	@Override
	public void assignViews() {
		tv_accout = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_accout"));
		tv_quick = findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_quick"));
		tv_accout.setOnClickListener(this);
		tv_quick.setOnClickListener(this);
	}
	public void setOnRequesterSelectedListener(OnRequesterSelectedListener mOnRequesterSelectedListener) {
		this.mOnRequesterSelectedListener = mOnRequesterSelectedListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_accout")) {
			dismiss();
		}else if (v.getId() == ResourceHelper.getIdentifier(getContext(), "R.id.tv_quick")) {
			quickLoginGame();
		}

	}

	/**
	 * 快速登录
	 */
	private void quickLoginGame() {
		
		// Quick login uses t "1" and the package name from ConstUtils.pack instead of a phone
		// number.
		CountBean mCountBean = new CountBean();
		mCountBean.setC("login2");
		mCountBean.setAppId(AppId);
		mCountBean.setAppKey(AppKey);
		mCountBean.setPack(ConstUtils.pack);
		mCountBean.setT("1");
		mCountBean.setUuid(uuId);
		// The sign is the MD5 hex of appId, appKey, "login", t, pack and uuid, joined without
		// separators. It matches the phone request's layout, with pack in the place of p.
		String szSign = mCountBean.getAppId() + mCountBean.getAppKey() + "login" + mCountBean.getT() + mCountBean.getPack() + mCountBean.getUuid();
		try {
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mCountBean.setSign(szSign);
		mCountBean.setServiceUrl(GameWrapper.getServiceURL(context));
		
		loadData(mCountBean);
		
	}
	
	private void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private DataService service;
			private List<FeedbackInfoBean> templeDatas;
			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					// 调用DataService实现数据的访问
					service = new DataServiceImpl();
					// Any exception is printed and leaves templeDatas null, which onPostExecute
					// shows as a retry toast.
					templeDatas = service.loadNearbyListData(bean, ConstUtils.LOGIN_QUICK_ACCOUNT);
					Log.d("devtag", "快速游戏");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return templeDatas;
			}

			@Override
			protected void onPreExecute() {
				if(context != null){
					ProgressDialogUtil.showProgressDialog(context);
				}
				
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(final List<FeedbackInfoBean> result) {
				SharePreUtil.setOnPauseTag(true, context);
				if(context != null){
					ProgressDialogUtil.dismissProgressDialog();
				}
				super.onPostExecute(result);
				if(result == null){
					ToastShow.MakeTextAndShow(context, "稍后重试！", Toast.LENGTH_SHORT);
				}else{
					// Only the first entry is read. On error the parsed message is always shown,
					// and the dialog closes only for error code 30035; otherwise it stays open for
					// another attempt.
					if (result.get(0).getStatus().equals("1")) {
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						if (!TextUtils.isEmpty(result.get(0).getError_code()) && result.get(0).getError_code().equals("30035")) {
							dismiss();
						}
					}else {
						// The account row is stored only when the server returns a session id. Any
						// row with the same user name is deleted before adding, so each guest name
						// keeps a single row of type "tmp".
						if(!TextUtils.isEmpty(result.get(0).getSessionid())){
							AccountBean accountBean = new AccountBean();
							DownLoadDao dao = new DownLoadDao(context);
							accountBean.setSessionId(result.get(0).getSessionid());
							accountBean.setUserName(result.get(0).getUser_name());// user_name 和 show_name 相同
							accountBean.setShowName(result.get(0).getUser_name());
							accountBean.setType("tmp");
							boolean exist = dao.isExist(result.get(0).getUser_name());
							if (exist) {
								dao.deleteInfobyName(accountBean.getShowName());
								dao.close();
							}
							dao.addInfo(accountBean);
							dao.close();
						}
						
					
						// These preferences are written even when the session id is empty. commit
						// writes them synchronously, so they are in place before the listener and
						// the next dialog run.
						SharedPreferences.Editor edit = loginShared.edit();
						edit.putString("tmpsessionid", result.get(0).getSessionid());
						// Records the login time alongside the guest session id.
						edit.putLong("tmpCurrentTime", System.currentTimeMillis());
						edit.putString("pwd", bean.getP());
						edit.putString("uin", result.get(0).getUin());
						edit.putString("email_status", result.get(0).getEmail_status());
						edit.putString("tel_status", result.get(0).getTel_status());
						edit.putString("phone", result.get(0).getTel_number());
						edit.putString("email", result.get(0).getEmail());
						edit.putString("tmp_user_name", result.get(0).getUser_name());
						edit.putString("mt", result.get(0).getMt());
						edit.putInt("verify_realname", result.get(0).getVerify_realname());
						edit.putInt("rnclose", result.get(0).getRnclose());
						edit.putInt("telclose", result.get(0).getTelclose());
						edit.putInt("guesttelclose", result.get(0).getGuesttelclose());
						edit.putInt("show_switch", result.get(0).getShow_switch());
						edit.putBoolean("phoneLogin", false);
						edit.putBoolean("emailLogin", false);
						edit.commit();
						int telforce = result.get(0).getTelforce();
						int guesttelforce = result.get(0).getGuesttelforce();
						int verify_realname = result.get(0).getVerify_realname();
						// guesttelforce 1 sends the user to BindPhoneDialog in "quick" mode, and
						// any other value goes to the login-success dialog with a toast. The
						// listener is called first in both cases, and this dialog dismisses last.
						if (guesttelforce == 1) {
							mOnRequesterSelectedListener.onRequesterSelected();
							new BindPhoneDialog(context, "quick").show();
							dismiss();
						}else {
							mOnRequesterSelectedListener.onRequesterSelected();
							DialogUtil.openLoginSuccessDialog(context);
							ToastShow.MakeTextAndShow(context, "登录成功", Toast.LENGTH_SHORT);
							dismiss();
						}
						
					}
				}

			}

		}.execute();
	}
}
