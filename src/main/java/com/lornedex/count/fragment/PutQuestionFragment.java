/*
 * Collects a feedback ticket and submits it, signed, through the data service. A ticket is a
 * question type chosen in a separate ChoiceTypeView activity plus seven required text fields. On
 * creation the fragment reads the app id and key, sets up the upload bean and type list, and
 * starts a background request for the available feedback types. Tapping the type field opens the
 * chooser with those types once they have loaded, or repeats the initial setup if the list is
 * still empty; the chosen type comes back through onActivityResult. Submitting validates every
 * field, signs them all into the bean, and after a "0" reply replaces the screen with factory
 * module 6.
 */
package com.lornedex.count.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.bean.FeedbackTypeBean;
import com.lornedex.count.bean.TransFeedBackTypeDatas;
import com.lornedex.count.bean.UploadFeedbackBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.BackHandledInterface;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.FragmentFactory;
import com.lornedex.count.utils.ProgressDialogUtil;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.SharePreUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PutQuestionFragment extends BackHandledFragment implements View.OnClickListener,BackHandledInterface{

	private TextView questionTypeEt;
	private EditText registeredAddressEt;
	private EditText userIdEt;
	private EditText serviceAreaEt;
	private EditText questionTitleEt;
	private EditText questionDescriptionEt;
	private EditText qqNumberEt;
	private EditText cellPhoneNumberEt;
	private View bindingBtn;
	private FragmentManager fragmentManager;
	/**
	 * Created in initDatas and refilled field by field on every submit attempt.
	 */
	private UploadFeedbackBean uploadBean;
	private List<FeedbackTypeBean> feedBackTypeDatas;
	/**
	 * Stays null until a type comes back from the chooser; submission is refused while it is null.
	 */
	private FeedbackTypeBean ftBean;
	private SharedPreferences loginShared;
	private SharedPreferences propertiesInfo;
	private String AppId;
	private String AppKey;
	
	@Override
	public void onResume() {
		
		// Reapplies the stored orientation on every resume: landscape when ScreenFlag is true,
		// otherwise portrait.
		if(propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		}else{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
	}

	/**
	 * Also called again from onClick when no types have loaded. That call replaces uploadBean and
	 * the type list with fresh instances and sends another type request.
	 */
	private void initDatas(){
		propertiesInfo=getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		AppId=propertiesInfo.getString(ConstUtils.AppId, "");
		AppKey=propertiesInfo.getString(ConstUtils.AppKey, "");
		fragmentManager = getFragmentManager();
		uploadBean = new UploadFeedbackBean();
		feedBackTypeDatas = new ArrayList<FeedbackTypeBean>();
		String szSign;
		try {
			// The type request is signed as the hex MD5 of AppId+AppKey+C_FeedBack+T_FeedBack in
			// UTF-8; if encoding fails, no request is sent at all.
			szSign = AppId + AppKey
					+ ConstUtils.C_FeedBack + ConstUtils.T_FeedBack;
			szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
			requestFeedBackType(ConstUtils.C_FeedBack, AppId, szSign, ConstUtils.T_FeedBack,GameWrapper.getServiceURL(getActivity()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(), "R.layout.putquestion_fragment"), null);
		questionTypeEt = (TextView) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.questionTypeEt"));
		registeredAddressEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.registeredAddressEt"));
		userIdEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.userIdEt"));
		serviceAreaEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.serviceAreaEt"));
		questionTitleEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.questionTitleEt"));
		questionDescriptionEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.questionDescriptionEt"));
		qqNumberEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.qqNumberEt"));
		cellPhoneNumberEt = (EditText) view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.cellPhoneNumberEt"));
		bindingBtn = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.bindingBtn"));
		registeredAddressEt.setHint("注册地");
		userIdEt.setHint("角色名/ID");
		serviceAreaEt.setHint("区服");
		questionTitleEt.setHint("问题标题");
		questionDescriptionEt.setHint("问题描述");
		qqNumberEt.setHint("QQ");
		cellPhoneNumberEt.setHint("手机号码");
		initLisenter();
		return view;
	}
	
	private void initLisenter() {
		loginShared = getActivity().getSharedPreferences("LoginInfo",Context.MODE_PRIVATE);
		questionTypeEt.setOnClickListener(this);
		bindingBtn.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Blocks a second submit while one is in flight; it is set back to true when the task finishes
	 * or its request throws.
	 */
	private boolean isClick = true;
	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceHelper.getIdentifier(getActivity(), "R.id.bindingBtn")){
			String address = registeredAddressEt.getText().toString().trim();
			String userId = userIdEt.getText().toString().trim();
			String areaEt = serviceAreaEt.getText().toString().trim();
			String qTitleEt = questionTitleEt.getText().toString().trim();
			String qDesc = questionDescriptionEt.getText().toString().trim();
			String qqNum = qqNumberEt.getText().toString().trim();
			String cellPhone = cellPhoneNumberEt.getText().toString().trim();
			// Checks run in form order and stop at the first empty field, so one tap shows at most
			// one toast; input is trimmed, so a field holding only whitespace counts as empty.
			if(ftBean==null){
				Toast.makeText(getActivity(),"请选择问题类型！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(address)){
				Toast.makeText(getActivity(),"请填写注册地！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(userId)){
				Toast.makeText(getActivity(), "请用户ID！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(areaEt)){
				Toast.makeText(getActivity(), "请填写区服!", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(qTitleEt)){
				Toast.makeText(getActivity(), "请填写标题！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(qDesc)){
				Toast.makeText(getActivity(), "请填写描述！", Toast.LENGTH_SHORT).show();
				return;
			}
			if("".equals(qqNum)){
				Toast.makeText(getActivity(), "请填写QQ号！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if("".equals(cellPhone)){
				Toast.makeText(getActivity(), "请填写手机号！", Toast.LENGTH_SHORT).show();
				return;
			}
			uploadBean.setCellPhoneNumberEt(cellPhone);
			uploadBean.setQqNumberEt(qqNum);
			uploadBean.setQuestionDescriptionEt(qDesc);
			uploadBean.setQuestionTitleEt(qTitleEt);
			uploadBean.setRegisteredAddressEt(address);
			uploadBean.setServiceAreaEt(areaEt);
			uploadBean.setUserIdEt(userId);
			uploadBean.setC(ConstUtils.C_FeedBack);
			uploadBean.setAppId(AppId);
			uploadBean.setAppKey(AppKey);
			// The submit uses t "2", both in the bean and in the signature below.
			uploadBean.setT("2");
			uploadBean.setUserName(GameWrapper.getUserName(getActivity()));
			uploadBean.setSessionId(GameWrapper.getSessionId(getActivity()));
			uploadBean.setComment_type_id(ftBean.getComment_type_id());
			
			String szSign;
			try {
				// The signature hashes every submitted value in this exact order: AppId, AppKey,
				// C_FeedBack, "2", user name, session id and type id, then the seven fields in the
				// order they were read. String.concat throws on a null argument, so each of these
				// values must be non-null.
				szSign = AppId.concat(AppKey)
						.concat(ConstUtils.C_FeedBack).concat("2").concat(GameWrapper.getUserName(getActivity()))
						.concat(GameWrapper.getSessionId(getActivity())).concat(ftBean.getComment_type_id()).concat(address).concat(userId).concat(areaEt).concat(qTitleEt).concat(qDesc).concat(qqNum).concat(cellPhone);
				szSign = DigestUtils.md5Hex(szSign.getBytes("UTF-8"));
				uploadBean.setSign(szSign);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			uploadBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
			// While a submit is pending, further taps rebuild the bean but do not start another
			// task.
			if(isClick){
				isClick=false;
				CommitQuestion(uploadBean);
			}
			
		}else if(v.getId()==ResourceHelper.getIdentifier(getActivity(), "R.id.questionTypeEt")){
			if(feedBackTypeDatas.size()==0){
				initDatas();
			}else{
				TransFeedBackTypeDatas dataBean = new TransFeedBackTypeDatas();
				dataBean.setFeedBackTypeDatas(feedBackTypeDatas);
				// The types are wrapped in TransFeedBackTypeDatas so the list travels as a single
				// extra, and the chooser is started for a result with request code 0.
				SharePreUtil.setOnPauseTag(true,getActivity());
				Intent intent = new Intent(getActivity(), ChoiceTypeView.class);
				intent.putExtra("bean", dataBean);
				startActivityForResult(intent, 0);
			}
		}
	}
	
	
	
	/**
	 * Posts the ticket in the background; the result is the service's reply string, or null when
	 * the call throws.
	 */
	public void CommitQuestion(final UploadFeedbackBean bean){
		new AsyncTask<Void, Void, String>() {
			private DataService service;
			private String templeDatas;
			@Override
			protected String doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.CommitQuestion(bean);
				} catch (Exception e) {
					// Reset here as well as in onPostExecute; this line runs on the background
					// thread.
					isClick=true;
					e.printStackTrace();
				}
				return templeDatas;
			}
			
			@Override
			protected void onPreExecute() {
				if(getActivity()!=null){
					ProgressDialogUtil.showProgressDialog(getActivity());
				}
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(String result) {
				isClick=true;
				if(getActivity()!=null){
					ProgressDialogUtil.dismissProgressDialog();
				}
				// A detached fragment gets no toast and no navigation; isClick has already been
				// reset above.
				if(getActivity()==null){
					return;
				}
				if(result!=null){
					// Only "0" counts as success and moves to module 6; any other non-null reply
					// leaves the form unchanged and shows no message.
					if("0".equals(result)){
						Toast.makeText(getActivity(), "提交成功！", Toast.LENGTH_SHORT).show();
						initFragment(6);
					}
				}else{
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * This transaction is not added to the back stack, so after a successful submit, back does not
	 * return to the filled form.
	 */
	private void initFragment(int moduleId){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = FragmentFactory.getInstanceByIndex(moduleId);
		transaction.replace(ResourceHelper.getIdentifier(getActivity(), "R.id.content"), fragment);
		transaction.commit();
	}
	
	/**
	 * Fetches the feedback types using the given parameters; exceptions are swallowed and lead to
	 * the retry toast.
	 */
	private void requestFeedBackType(final String c, final String AppId, final String Sign, final String t, final String serviceUrl){
		new AsyncTask<Void, Void, List<FeedbackTypeBean>>() {
			private DataService service;
			private List<FeedbackTypeBean> templeDatas;
			@Override
			protected List<FeedbackTypeBean> doInBackground(Void... params) {
				try {
					service = new DataServiceImpl();
					templeDatas = service.loFeedBackType(c, AppId, Sign, t, serviceUrl);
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
			protected void onPostExecute(List<FeedbackTypeBean> result) {
				super.onPostExecute(result);
				if(getActivity()==null){
					return;
				}
				if(result==null){
					Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
				}else{
					// Results are added only to an empty list, so a duplicate response from a
					// repeated initDatas call does not double the entries.
					if(feedBackTypeDatas.size()==0){
						feedBackTypeDatas.addAll(result);
					}
				}
				
			}
		}.execute();
	}
	
	/**
	 * Returns false in every case, so this fragment never reports the back press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		
	}
	
	/**
	 * Request code 0 matches the chooser started in onClick. A returned FeedbackTypeBean becomes
	 * ftBean and its name fills the type field, while a null intent or a missing extra changes
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			switch (requestCode) {
			case 0:
				Serializable item = data.getSerializableExtra("bean");
				if(item!=null){
					ftBean = (FeedbackTypeBean) item;
					questionTypeEt.setText(ftBean.getName());
				}
				break;

			default:
				break;
			}
		}
	}
}
