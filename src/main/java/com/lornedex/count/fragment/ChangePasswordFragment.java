/*
 * Lets a logged-in user set or change the account password and sends the change to the server.
 * onCreateView reads the login type mt. When mt is "3", the old-password row is hidden and not
 * required, and the request is marked as a first-time set. onClick and addNewPwd validate the
 * fields, then build a CountBean with MD5-hashed passwords, the session values inherited from
 * BackHandledFragment and an MD5 signature. loadData sends the bean in the background. On success
 * it stores mt as "2", pops the back stack entry, and replaces the content area with another
 * fragment.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ChangePasswordFragment extends BackHandledFragment implements View.OnClickListener{
	private EditText InputOldPwdEt;//旧密码
	private EditText InputNewPwdEt;//新密码
	private EditText InputAgainPwdEt;//重复密码
	private Button ChangeBtn;//修改密码按钮
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private FragmentManager fragmentManager;
	private RelativeLayout rl_old_pwd;
	/**
	 * Login type read from loginShared. The value "3" means the user has no old password to enter.
	 */
	private String mt;
    @Override
    public void onResume() {
    	// Orientation follows the ScreenFlag setting in propertiesInfo, a field from the parent
    	// class, and is reapplied on every resume.
    	if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
    	else {
    		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	super.onResume();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(),"R.layout.changepassword_fragment"), null);
		InputOldPwdEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputOldPwdEt"));
		InputNewPwdEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputNewPwdEt"));
		InputAgainPwdEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.inputAgainPwdEt"));
		ChangeBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.changeBtn"));
		rl_old_pwd = (RelativeLayout) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.rl_old_pwd"));
		mt=loginShared.getString("mt", null);
		// TextUtils.isEmpty also covers null, so a missing mt keeps the old-password row visible.
		if(!TextUtils.isEmpty(mt) && mt.equals("3")){
			rl_old_pwd.setVisibility(View.GONE);
		}
		ChangeBtn.setOnClickListener(this);
		fragmentManager=getFragmentManager();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	    Log.e("ChangePassword", "onClick");
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(),"R.id.changeBtn")) {
		    // The same mt test as onCreateView decides whether an old password is required.
		    if(!TextUtils.isEmpty(mt) && mt.equals("3")){//类型为3时不需要旧密码
		        addNewPwd();
		    }else{
	              if ("".equals(InputOldPwdEt.getText().toString())) {
	                  Toast.makeText(getActivity(), "请填写旧密码！",Toast.LENGTH_SHORT).show();
	              } else {
	                  addNewPwd();
	              }
		    }
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one is reported: empty new password,
	 * length, empty confirmation, then mismatch. For example, a new password "abc" stops at the
	 * length check even if the confirmation differs.
	 */
	private void addNewPwd() {
	    if ("".equals(InputNewPwdEt.getText().toString())) {
            Toast.makeText(getActivity(), "请填写新密码！",Toast.LENGTH_SHORT).show();
        }else if (InputNewPwdEt.getText().toString().length()<6||InputAgainPwdEt.getText().toString().length()>30) {
    	Toast.makeText(getActivity(), "密码长度应在6位以上30位以下！",Toast.LENGTH_SHORT).show();
        }else if ("".equals(InputAgainPwdEt.getText().toString())) {
		Toast.makeText(getActivity(), "密码不一致！",Toast.LENGTH_SHORT).show();
		}else if (!InputNewPwdEt.getText().toString().equals(InputAgainPwdEt.getText().toString())) {
		Toast.makeText(getActivity(), "密码不一致！",Toast.LENGTH_SHORT).show();
		}else {
			CountBean mCountBean = new CountBean();
               // An empty old password, as on the mt "3" path, marks the request as setting a
               // password rather than changing one.
               if(TextUtils.isEmpty(InputOldPwdEt.getText().toString())){
                 mCountBean.setNeedSetPwd(true);
               }else{
                 mCountBean.setNeedSetPwd(false);
               }
               // The old password is hashed even when empty, so op is always set.
               mCountBean.setOp(DigestUtils.md5Hex(InputOldPwdEt.getText().toString()));
			if (InputNewPwdEt.getText().toString().equals(InputAgainPwdEt.getText().toString())) {
				mCountBean.setNp(DigestUtils.md5Hex(InputNewPwdEt.getText().toString()));
			}
			mCountBean.setC("login2");
			mCountBean.setAppId(AppId);
			mCountBean.setAppKey(AppKey);
			mCountBean.setS(sessionId);
			mCountBean.setU(user_name);
			mCountBean.setT("4");
			// The sign input is appId, appKey, the literal "login", t, u, s, then the hashed old
			// password only when one was typed, then the hashed new password. The joined string is
			// MD5-hashed again below.
			String szSign = null;
 			if(TextUtils.isEmpty(InputOldPwdEt.getText().toString())){
                szSign = mCountBean.getAppId()+mCountBean.getAppKey()+"login"+mCountBean.getT()+mCountBean.getU()+mCountBean.getS()+mCountBean.getNp();
            }else{
    			szSign = mCountBean.getAppId()+mCountBean.getAppKey()+"login"+mCountBean.getT()+mCountBean.getU()+mCountBean.getS()+mCountBean.getOp()+mCountBean.getNp();
            }
			try {
				// If UTF-8 were reported unsupported, the sign would stay the plain joined string.
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mCountBean.setSign(szSign);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			loadData(mCountBean);
		}
	}
	
	/**
	 * 初始化相应的Fragment
	 */
	private void initFragment(int moduleId) {
		// 先退出表格点开本页时加入返回栈的记录，返回时不会再叠一层旧表格
		fragmentManager.popBackStack();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fragment);
		transaction.commit();
	}
	  /**
	   * Sends the request off the main thread. Any exception leaves templeDatas null, which
	   * onPostExecute reports with a retry message.
	   */
	  public void loadData(final CountBean bean){
			new AsyncTask<Void, Void, List<FeedbackInfoBean>>(){
				private DataService service;
				private List<FeedbackInfoBean> templeDatas;
				@Override
				protected List<FeedbackInfoBean> doInBackground(Void... params) {
					try {
						service = new DataServiceImpl();
						templeDatas = service.loadNearbyListData(bean, ConstUtils.CHANGE_PASSWORD);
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
					if (result == null) {
						Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
					}else{
	            		// Status "1" is a failure whose error code becomes the toast text. Any
	            		// other status is a success.
	            		if(result.get(0).getStatus().equals("1")){
	            			String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
	    					Log.e("LoginFragment", msg);
	    					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	            		}
	            		else{
	            		    // After storing "2", the next time this screen opens the old-password
	            		    // row shows and is required.
	            		    loginShared.edit().putString("mt", "2").commit();
	            		    initFragment(6);
	            		    Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
	            		}
	            		// The list is emptied and then refilled, so it holds just the latest
	            		// response.
	            		feedBackInfoDatas.clear();
	                    if (feedBackInfoDatas.size() == 0) {
	                    	feedBackInfoDatas.addAll(result);
	            		}
	            		
	        		}
				}
			}.execute();
	    }
	@Override
	public boolean onBackPressed() {

	    Log.e("ChangePassword", "onBackPressed");
		// Only logs, and returns false for every press.
		return false;
	}
}
