/*
 * Lists the current user's feedback questions and opens one of them in MyQuestionDetailFragment.
 * onCreate signs and sends one type "3" request for page "1" with size "10000", so a single call
 * is meant to return the whole list. onCreateView builds the list and adapter that the result
 * fills, and the count text comes from the adapter's reply count. Tapping an item starts the
 * detail screen with its comment id and status. A RESULT_OK carrying resultObject "0" marks that
 * item's status "3" and refreshes the count.
 */
package com.lornedex.count.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.adapter.MyQuestionListAdapter;
import com.lornedex.count.bean.MyQuestionBean;
import com.lornedex.count.bean.RequestMyQuestionBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.BackHandledInterface;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.utils.SharePreUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MyQuestionFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, BackHandledInterface{

    private SharedPreferences loginShared;
    private SharedPreferences propertiesInfo;
    private String AppId;
    private String AppKey;
    private int currentIndex = 0;
    
    private TextView countTv;
    
    private ListView questionLv;
    private MyQuestionListAdapter mListdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginShared = getActivity().getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        propertiesInfo = getActivity().getSharedPreferences(ConstUtils.PropertiesInfo, Activity.MODE_PRIVATE);
        AppId = propertiesInfo.getString(ConstUtils.AppId,"");
        AppKey =propertiesInfo.getString(ConstUtils.AppKey,"");
        
        RequestMyQuestionBean requestBean = new RequestMyQuestionBean();
        requestBean.setAppId(AppId);
        requestBean.setC(ConstUtils.C_FeedBack);
        // Page and size are sent as strings and are also signed, with size placed before page.
        requestBean.setPn("1");
        requestBean.setPs("10000");
        requestBean.setS(GameWrapper.getSessionId(getActivity()));
        requestBean.setT("3");
        requestBean.setU(GameWrapper.getUserName(getActivity()));
        try {
           // Signed text order is AppId, AppKey, C_FeedBack, "3", user, session, "10000", "1";
           // swapping the last two would produce a different hash.
           requestBean.setSign(DigestUtils.md5Hex(AppId.concat(AppKey).concat(ConstUtils.C_FeedBack).concat("3")
                 .concat(GameWrapper.getUserName(getActivity())).concat(GameWrapper.getSessionId(getActivity()))
                 .concat("10000").concat("1").getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        requestBean.setServiceUrl(GameWrapper.getServiceURL(getActivity()));
        requestMyQuestion(requestBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root parameters are not taken from the
        // container.
        View view = inflater.inflate(ResourceHelper.getIdentifier(getActivity(),"R.layout.myquestion_fragment"), null);
        questionLv = (ListView)view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.questionLv"));
        countTv = (TextView)view.findViewById(ResourceHelper.getIdentifier(getActivity(),"R.id.countTv"));
        mListdapter = new MyQuestionListAdapter(getActivity(),null);
        questionLv.setAdapter(mListdapter);
        questionLv.setOnItemClickListener(this);
        return view;
    }
    
    /**
     * 请求我的问题
     */
    private void requestMyQuestion(final RequestMyQuestionBean requestBean){
        @SuppressWarnings("rawtypes")
        AsyncTask<Void, Void, List<MyQuestionBean>> task = new AsyncTask<Void, Void, List<MyQuestionBean>>(){
           private List<MyQuestionBean> templeDatas;
           private DataService service;

           protected List<MyQuestionBean> doInBackground(Void... params) {
            try {
               service = new DataServiceImpl();
                templeDatas = service.requestMyQuestion(requestBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return templeDatas;
           }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(List<MyQuestionBean> result) {
                super.onPostExecute(result);
                // The fragment may be detached before the task finishes; getActivity() then
                // returns null and the result is dropped without touching any views.
                if(getActivity() == null){
                   return;
                }
                if(result == null){
                   Toast.makeText(getActivity(), "稍后重试！", Toast.LENGTH_SHORT).show();
                }else{
                   // Items are appended, so the list holds exactly one copy only because this
                   // request runs once per fragment creation.
                   mListdapter.addDatas(result);
                   mListdapter.notifyDataSetChanged();
                   // The number shown comes from the adapter's getReplyCount, not from the size of
                   // the returned list.
                   countTv.setText("你有".concat(String.valueOf(mListdapter.getReplyCount()).concat("个开启的问题")));
                }
            }
        };
        task.execute();
    }
    
    @Override
    public void onResume() {
        // The AppContext service is stopped each time this fragment resumes, including on return
        // from the detail screen.
        AppContext.getInstance().stopService(getActivity());
        boolean isHorizontal =propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false); 
        if(isHorizontal){
           getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
           getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position,
          long id) {
       currentIndex = position;
       final MyQuestionBean item = mListdapter.getItem(position);
       // The pause tag is set to true before leaving for the detail activity.
       SharePreUtil.setOnPauseTag(true, getActivity());
       Intent intent = new Intent(getActivity(), MyQuestionDetailFragment.class);
       intent.putExtra("cid", item.getComment_id());
       intent.putExtra("status", item.getStatus());
       // Request code 0 matches the only case handled in onActivityResult.
       startActivityForResult(intent, 0);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only RESULT_OK with data is handled. The detail screen finishes through its cancel text
       // or the back key without setting a result, so in those cases the list is left unchanged.
       if(Activity.RESULT_OK == resultCode && data != null){
          switch(requestCode){
             case 0:
                String result = data.getStringExtra("resultObject");
                String cid = data.getStringExtra("cid");
                if(result != null){
                   if("0".equals(result)){
                      // Status "3" is the same value the detail screen checks before adding its
                      // reply footer, so reopening this item shows no reply controls.
                      mListdapter.setItem(cid, "3");
                   }
                   // The count is refreshed whenever resultObject is present, even when it is not
                   // "0".
                   countTv.setText("你有".concat(String.valueOf(mListdapter.getReplyCount()).concat("个开启的问题")));
                }
                break;
          }
       }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        
    }

  
}
