/*
 * Removes the phone number bound to the logged-in account. First a signed request asks for a
 * verification code and starts a 60-second resend countdown; then a second signed request carries
 * the typed code and performs the unbind. Network calls run on AsyncTasks through DataServiceImpl.
 * The main-thread callbacks update the code button, show toasts and, after a successful unbind,
 * replace the content area and store tel_status in the LoginInfo preferences. The countdown and
 * the code-request failure path share the isSend flag and the timer, so a failed request ends the
 * countdown early.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.CountBean;
import com.lornedex.count.bean.FeedbackInfoBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RemoveBoundPhoneFragment extends BackHandledFragment implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private Button removePhoneBtn;
	private List<FeedbackInfoBean> feedBackInfoDatas;
	private EditText removephone_verification_codeEditText;
	private TextView inputIdentifyingCodeBtn;
	/**
	 * Allows a code request only while it is true. Countdown ticks clear it, and it is set back to
	 * true when the countdown ends or the code request reports failure.
	 */
	private boolean isSend = true;
	/**
	 * Latest resend countdown, held so that onDestroy and the failure branch of loadData can stop
	 * it.
	 */
	private CountDownTimer timer;
	private String szIdentifyingCode = "";
	private TextView phoneNumber;
	/**
	 * The "LoginInfo" preferences, read for the phone number shown on screen and written with
	 * tel_status "1" once the unbind succeeds.
	 */
	SharedPreferences loginShared;
	/**
	 * Holds the AppId and AppKey placed in both signed requests.
	 */
	private SharedPreferences propertiesInfo;

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Loaded in onCreate because onCreateView reads loginShared immediately and onClick reads
        // propertiesInfo on every tap.
        propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();
		loginShared = getActivity().getSharedPreferences("LoginInfo",Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every resource is resolved by its name string through ResourceHelper at runtime, so a
		// renamed layout or id must also be renamed here.
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.removebindcellphone_fragment"), null);
		removePhoneBtn = (Button) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.removephonebindingBtn"));
		removePhoneBtn.setOnClickListener(this);
		inputIdentifyingCodeBtn = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.remonvephoneinputIdentifyingCodeBtn"));
		inputIdentifyingCodeBtn.setOnClickListener(this);
		phoneNumber = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.phonenumber"));
		// The stored phone number is passed through GameWrapper.getShowStr before display. A
		// missing key yields an empty string.
		phoneNumber.setText(GameWrapper.getShowStr(loginShared.getString("phone", ""), getActivity()));
		removephone_verification_codeEditText = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.removephone_verification_code"));
		// Saved so that initFragment can switch screens from the unbind callback.
		fragmentManager = getFragmentManager();
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any running countdown so that no tick updates this fragment's views after
		// destruction.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.remonvephoneinputIdentifyingCodeBtn" )) {
				CountBean mIdentifyingCodeBean = new CountBean();
				mIdentifyingCodeBean.setC("member");
				mIdentifyingCodeBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
				mIdentifyingCodeBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
				mIdentifyingCodeBean.setT("10");
				mIdentifyingCodeBean.setU(loginUserName);
				mIdentifyingCodeBean.setS(GameWrapper.getSessionId(getActivity()));
				// The bean is always built, but a request is signed and sent only when isSend is
				// true; taps during the countdown are ignored.
				if (isSend) {
					// The countdown is started first so that timer exists before loadData can
					// reach its failure branch, which calls timer.cancel().
					timerCount(60000, 1000);
					// request signature: MD5 of the concatenated request fields
					String szSign2 = mIdentifyingCodeBean.getAppId()+mIdentifyingCodeBean.getAppKey()+mIdentifyingCodeBean.getC()+mIdentifyingCodeBean.getT()+mIdentifyingCodeBean.getU()+mIdentifyingCodeBean.getS();
					// The signature is the MD5 of the fields in this exact order; changing the
					// order or the set of fields changes the digest.
					try { szSign2 = DigestUtils.md5Hex(szSign2.getBytes("UTF-8")); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
					mIdentifyingCodeBean.setSign(szSign2);
					mIdentifyingCodeBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
					loadData(mIdentifyingCodeBean, ConstUtils.UNBOUND_CELLPHONE_BY_CELLPHONE);
				}

		}else if(v.getId() == ResourceHelper.getIdentifier(getActivity(), "R.id.removephonebindingBtn" )){
			CountBean mCountBean = new CountBean();
			mCountBean.setC("member");
			mCountBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
			mCountBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
			mCountBean.setT("12");
			mCountBean.setU(loginUserName);
			mCountBean.setS(GameWrapper.getSessionId(getActivity()));
			// The typed code is taken as is, with no trimming or empty check, and it also ends the
			// string that gets signed.
			mCountBean.setCode(removephone_verification_codeEditText.getText().toString());
			// request signature: MD5 of the concatenated request fields including the code
			String szSign1 = mCountBean.getAppId()+mCountBean.getAppKey()+mCountBean.getC()+mCountBean.getT()+mCountBean.getU()+mCountBean.getS()+mCountBean.getCode();
			try { szSign1 = DigestUtils.md5Hex(szSign1.getBytes("UTF-8")); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			mCountBean.setSign(szSign1);
			mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			// Not gated by isSend; every tap on the unbind button launches a separate task.
			activeBind(mCountBean);
		}
	}

	private void timerCount(int totalMillis, int countDown) {
		timer = new CountDownTimer(totalMillis, countDown) {  
		    public void onTick(long millisUntilFinished) {  
		    	// Whole seconds come from integer division, so 30500 ms remaining shows "30秒后重发".
		    	inputIdentifyingCodeBtn.setText((millisUntilFinished / 1000) + "秒后重发");
		        isSend = false;
		    }  
		    public void onFinish() {
		    	inputIdentifyingCodeBtn.setText("获得验证码");
		        isSend = true;
		    }  
		 }.start();  
	}
	
	private void activeBind(final CountBean bean){
        new AsyncTask<Void, Void, String>()
        {
            private DataService service;
            private String templeDatas;

            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    service = new DataServiceImpl();
                    // Exceptions are printed and swallowed, so a failed call returns null and
                    // onPostExecute shows the retry toast.
                    templeDatas = service.activeBind(bean);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // 已离开本页：只有解绑成功还要记下结果，其余只是本页的提示
                if (getActivity() == null && !"0".equals(result)) {
                    return;
                }
                // A null result restores the code button to clickable and resets its label from
                // the get_identifying_code string.
                if(result==null){
                	Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
                	inputIdentifyingCodeBtn.setClickable(true);
                	inputIdentifyingCodeBtn.setText(getResources().getString(ResourceHelper.getIdentifier(getActivity(), "R.string.get_identifying_code")));
					return;
				}else if("0".equals(result)){
					if (getActivity() != null) {
					// Module 6 from FragmentFactory takes over the content area. It is shown only
					// while an activity is attached, since the container id needs getActivity().
					initFragment(6);
					inputIdentifyingCodeBtn.setClickable(true);
					inputIdentifyingCodeBtn.setText(getResources().getString(ResourceHelper.getIdentifier(getActivity(), "R.string.get_identifying_code")));
					Toast.makeText(getActivity(), "手机号码解绑成功", Toast.LENGTH_SHORT).show();
					}
					
					// This write runs even when the page is no longer attached, because
					// loginShared was opened in onCreate.
					SharedPreferences.Editor editor = loginShared.edit();
					editor.putString("tel_status", "1");
					// commit() saves synchronously before the callback ends.
					editor.commit();
				}else{
					Toast.makeText(getActivity(), "手机号码解绑失败！", Toast.LENGTH_SHORT).show();
				}
            }
        }.execute();
    }
	
	public void loadData(final CountBean bean, final int type)
    {
        new AsyncTask<Void, Void, List<FeedbackInfoBean>>()
        {
            private DataService service;
            private List<FeedbackInfoBean> templeDatas;

            @Override
            protected List<FeedbackInfoBean> doInBackground(Void... params)
            {
                try
                {
                    service = new DataServiceImpl();
                    // The type argument is the one onClick passes, and it is forwarded unchanged
                    // to loadNearbyListData.
                    templeDatas = service.loadNearbyListData(bean, type);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                return templeDatas;
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            protected void onPostExecute(List<FeedbackInfoBean> result)
            {
                super.onPostExecute(result);
                if (getActivity() == null) {
                    return;
                }
                // A null list or a first item with status "1" is treated as failure; later items
                // are never read.
                if(result==null||"1".equals(result.get(0).getStatus())){
                	Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
                	// Stopping the countdown and setting isSend back to true makes the code button
                	// usable again immediately instead of after 60 seconds.
                	timer.cancel();
                	isSend = true;
                	inputIdentifyingCodeBtn.setClickable(true);
    				inputIdentifyingCodeBtn.setText(getResources().getString(ResourceHelper.getIdentifier(getActivity(), "R.string.get_identifying_code")));
                }else{
					Toast.makeText(getActivity(), "验证码发送成功！", Toast.LENGTH_SHORT).show();
				}
            }
        }.execute();

    }
	
	/**
	 * moduleId selects a fragment through FragmentFactory.getInstanceByIndex; this class only
	 * passes 6.
	 */
	private void initFragment(int moduleId) {
		// 先退出表格点开本页时加入返回栈的记录，返回时不会再叠一层旧表格
		fragmentManager.popBackStack();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		// The pop and this replace are queued on the same fragment manager and execute in that
		// order.
		fragmentTransaction.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onBackPressed() {
		// Just logs. Returning false reports that this fragment did not handle the back press.
		Log.e("ChangePassword", "onBackPressed");
		return false;
	}

}
