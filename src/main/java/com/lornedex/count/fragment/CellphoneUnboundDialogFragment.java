/*
 * Shows a confirmation dialog for unbinding the user's phone number. When the user confirms, it
 * sends a signed request in the background. The positive button builds a CountBean from two
 * sources: the app id and key in the properties preferences, and the user id and session in the
 * LoginInfo preferences. It signs the bean with an MD5 digest and passes it to loadData. loadData
 * runs the call through DataServiceImpl off the main thread. It then toasts any failure, or on
 * success switches the content area to another fragment and records tel_status. The button and the
 * task share the isClick flag, so only one request is in flight at a time.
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

public class CellphoneUnboundDialogFragment extends DialogFragment {
    private FragmentManager fragmentManager;
    /**
     * Holds the list from the latest server response.
     */
    private List<FeedbackInfoBean> feedBackInfoDatas;
    SharedPreferences loginShared;
    /**
     * True when no unbind request is running. The positive button clears it, and the task sets it
     * again when the request fails or finishes.
     */
    private boolean isClick = true;
    //sharedpreference的对象
    private SharedPreferences propertiesInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedBackInfoDatas = new ArrayList<FeedbackInfoBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both preference files and the fragment manager are captured here, before the dialog can
        // be clicked. The positive button's listener and initFragment read them later.
        propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
        loginShared = getActivity().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        fragmentManager = getFragmentManager();
        // Returning null leaves the window to the AlertDialog made in onCreateDialog.
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(ResourceHelper.getIdentifier(getActivity(), "R.string.cellphone_unbound_confirm"))
               .setPositiveButton(ResourceHelper.getIdentifier(getActivity(), "R.string.unbound"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						CountBean mCountBean = new CountBean();
						mCountBean.setC("member");
						mCountBean.setAppId(propertiesInfo.getString(ConstUtils.AppId, ""));
						mCountBean.setAppKey(propertiesInfo.getString(ConstUtils.AppKey, ""));
						mCountBean.setT("8");
						mCountBean.setU(loginShared.getString("UserId", ""));
						mCountBean.setS(loginShared.getString("sessionid", ""));						
						// The sign input is appId, appKey, c, t, u and s joined in this exact
						// order with no separators. For example, ids "a" and "k" with c "member",
						// t "8", u "7" and s "x" give "akmember87x". Any change to the fields or
						// their order changes the digest.
						String szSign = mCountBean.getAppId()+mCountBean.getAppKey()+mCountBean.getC()+mCountBean.getT()+mCountBean.getU()+mCountBean.getS();
						try {
							// If UTF-8 were reported unsupported, szSign would stay the plain
							// joined string instead of the hex digest.
							szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mCountBean.setSign(szSign);
						mCountBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
						// A second tap while a request is pending is ignored.
						if (isClick) {
							isClick = false;
							loadData(mCountBean);
						}
					}
				})
               .setNegativeButton(ResourceHelper.getIdentifier(getActivity(), "R.string.cancel"), new DialogInterface.OnClickListener() {

					// Does nothing beyond the dismissal the AlertDialog button already performs.
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化相应的Fragment
     */
    private void initFragment(int moduleId) {
        // Replaces whatever is in R.id.content with the fragment FragmentFactory returns for the
        // given index.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
        transaction.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fragment);
        transaction.commit();
    }

      /**
       * Runs the unbind call off the main thread while a progress dialog shows. onPostExecute then
       * handles the result list on the main thread, or null if any exception was thrown.
       */
      public void loadData(final CountBean bean){
  		new AsyncTask<Void, Void, List<FeedbackInfoBean>>(){
  			private DataService service;
  			private List<FeedbackInfoBean> templeDatas;
  			@Override
  			protected List<FeedbackInfoBean> doInBackground(Void... params) {
  				try {
  					service = new DataServiceImpl();
  					templeDatas = service.loadNearbyListData(bean, ConstUtils.UNBOUND_CELLPHONE);
  				} catch (Exception e) {
  					// On failure templeDatas stays null, so onPostExecute shows the request-failed
  					// toast.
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
  				ProgressDialogUtil.dismissProgressDialog();
  				super.onPostExecute(result);
  				// Re-enables the positive button whatever the outcome.
  				isClick = true;
  				// 对话框已关闭：只有解绑成功还要记下结果，其余只是提示
  				if (getActivity() == null && (result == null || result.get(0).getStatus().equals("1"))) {
  					return;
  				}
  				if (result == null) {
  					Toast.makeText(getActivity(), "请求失败！", Toast.LENGTH_SHORT).show();
  				}else{
  					// Status "1" marks a failure, and ErrorCodeUtils turns its error code into the
  					// message shown. Any other status counts as success.
  					if(result.get(0).getStatus().equals("1")){
  						String msg = ErrorCodeUtils.parseErrorCode(result.get(0).getError_code());
  						Log.e("LoginFragment", msg);
  						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  					}else{
  						// With no attached activity the fragment switch is skipped, but tel_status
  						// is still written below.
  						if (getActivity() != null)
  							initFragment(6);
  						SharedPreferences.Editor edit = loginShared.edit();
  						edit.putString("tel_status", "1");
  						edit.commit();
					}
  					// The list is emptied and then refilled, so it holds exactly the latest
  					// response.
  					feedBackInfoDatas.clear();
                    if (feedBackInfoDatas.size() == 0) {
      					feedBackInfoDatas.addAll(result);
      				}
          		}
  			}
  		}.execute();	
      }
}
