/*
 * Asks the user to confirm unbinding the account's email, then sends the request. The positive
 * button builds a signed member request with t "7" from the stored app and login values. isClick
 * stops a second tap from starting another request while one is pending. loadData runs the call
 * off the main thread between showing and dismissing a progress dialog. A failed call shows a
 * toast, while success opens module 6 and records email_status "1" in LoginInfo.
 */
package com.lornedex.count.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ErrorCodeUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EmailUnboundDialogFragment extends DialogFragment {
	private FragmentManager fragmentManager;
	SharedPreferences loginShared;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	// 防止请求未返回时重复提交
	private boolean isClick = true;
	private SharedPreferences propertiesInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		propertiesInfo = getActivity().getSharedPreferences(
				ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// loginShared and fragmentManager are set here rather than in onCreate. Returning null
		// leaves the dialog from onCreateDialog as the only content.
		loginShared = getActivity().getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		fragmentManager = getFragmentManager();
		return null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 设置弹出框内容
		builder.setMessage(
				ResourceHelper.getIdentifier(getActivity(),
						"R.string.email_unbound_confirm"))
				.setPositiveButton(
						ResourceHelper.getIdentifier(getActivity(),
								"R.string.unbound"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								CountBean mCountBean = new CountBean();
								mCountBean.setC("member");
								mCountBean.setAppId(propertiesInfo.getString(
										ConstUtils.AppId, ""));
								mCountBean.setAppKey(propertiesInfo.getString(
										ConstUtils.AppKey, ""));
								mCountBean.setT("7");
								mCountBean.setU(loginShared.getString(
										"UserId", ""));
								mCountBean.setS(loginShared.getString(
										"sessionid", ""));

								// The sign is the MD5 hex of AppId, AppKey, c, t, u and s, joined
								// in that order and encoded as UTF-8 bytes. An absent preference
								// adds an empty string.
								String szSign = mCountBean.getAppId()
										+ mCountBean.getAppKey()
										+ mCountBean.getC() + mCountBean.getT()
										+ mCountBean.getU() + mCountBean.getS();
								try {
									szSign = DigestUtils.md5Hex(szSign
											.getBytes("UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								mCountBean.setSign(szSign);
								mCountBean
										.setServiceUrl(GameWrapper
												.getServiceURL(getActivity()));
								// The bean is built on every tap but sent only when no request is
								// pending. isClick returns to true when the task ends, either in
								// onPostExecute or when the call throws.
								if (isClick) {
									isClick = false;

									loadData(mCountBean);
								}

							}
						})
				.setNegativeButton(
						ResourceHelper.getIdentifier(getActivity(),
								"R.string.cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		return builder.create();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initFragment(int moduleId) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replaces the content container without adding a back stack entry, unlike the grid's
		// initFragment.
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(),
				"R.id.content"), fragment);
		transaction.commit();

	}

	public void loadData(final CountBean bean) {
		new AsyncTask<Void, Void, List<FeedbackInfoBean>>() {
			private List<FeedbackInfoBean> templeDatas;
			private DataService service;

			@Override
			protected List<FeedbackInfoBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					// Any exception leaves templeDatas null, which onPostExecute reports as a
					// failed request.
					templeDatas = service.loadNearbyListData(bean,
							ConstUtils.UNBOUND_EMAIL);

				} catch (Exception e) {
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
			protected void onPostExecute(List<FeedbackInfoBean> result) {
				isClick = true;
				ProgressDialogUtil.dismissProgressDialog();
				super.onPostExecute(result);
				// 对话框已关闭：只有解绑成功还要记下结果，其余只是提示
				if (getActivity() == null
						&& (result == null || result.get(0).getStatus().equals("1"))) {
					return;
				}
				// When detached but successful, control falls through here: no toast is shown,
				// initFragment is skipped, and email_status is still stored through the
				// loginShared field. Every non-null result is read at index 0, so it must hold at
				// least one entry.
				if (result == null) {
					Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (result.get(0).getStatus().equals("1")) {
						// Status "1" marks a failure; ErrorCodeUtils maps its error code to the
						// message shown in the toast.
						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
						Log.e("LoginFragment", msg);
						Toast.makeText(getActivity(), msg,
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Success shows module 6 (while still attached) and stores email_status "1". The function grid
						// then shows the bind email label and routes that item to index 2.
						if (getActivity() != null)
							initFragment(6);
						SharedPreferences.Editor edit = loginShared.edit();
						edit.putString("email_status","1");
						edit.commit();
					}
					// After any non-null response, feedBackInfoDatas is replaced by it, so it
					// holds only the latest response.
					feedBackInfoDatas.clear();
					if (feedBackInfoDatas.size() == 0)
						feedBackInfoDatas.addAll(result);

				}

			}
		}.execute();
	}

}
