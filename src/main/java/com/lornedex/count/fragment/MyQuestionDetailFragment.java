/*
 * Shows one feedback question with its reply thread, and lets the user post a reply or give up the
 * right to reply. onCreate reads the app id and key from preferences, builds a signed detail
 * request for the "cid" from the launching Intent, and fetches it on a background task that fills
 * the header text and the reply list. The reply footer is attached only when the Intent's "status"
 * is not "3". Its buttons go through onClick either to a commit path, which appends the server's
 * new reply, or to a cancel path, which on a "0" answer returns RESULT_OK with the cid to the
 * caller and closes. Every request carries the service URL from GameWrapper and an MD5 sign built
 * over the same fields in the same order.
 */
package com.lornedex.count.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.codec.digest.DigestUtils;
import com.lornedex.count.adapter.ReplyerListAdapter;
import com.lornedex.count.bean.CommitFeedBackBean;
import com.lornedex.count.bean.ReplyerBean;
import com.lornedex.count.bean.RequestFeedbackDetailBean;
import com.lornedex.count.bean.ResponseFeedBackDetailBean;
import com.lornedex.count.game.GameWrapper;
import com.lornedex.count.service.DataService;
import com.lornedex.count.service.DataServiceImpl;
import com.lornedex.count.utils.AppContext;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;

public class MyQuestionDetailFragment extends BaseActivity implements View.OnClickListener{
    
    /**
     * Source of AppId, AppKey and the orientation flag; it is assigned in onCreate, which runs
     * before onResume, so the read in onResume always sees it set.
     */
    private SharedPreferences propertiesInfo;
    private String AppId;
    private String AppKey;
    private SharedPreferences loginShared;
    /**
     * The footer is inflated separately, so its input box and buttons are found through footerView
     * rather than the activity, and they exist even when the footer is not attached.
     */
    private View footerView;
    
    private TextView detailContent;
    private ListView replyerList;
    private TextView cancel_tv;
    private EditText replayContent;
    /**
     * The two footer buttons share this activity as listener; onClick tells them apart only by
     * resolved id.
     */
    private View commmitInfo;
    private View colseInfo;
    
    /**
     * Created with no data; it is filled once by the detail fetch and then grows by one item per
     * successful reply.
     */
    private ReplyerListAdapter listAdapter;

    @Override
    protected void onResume() {
       // Orientation is applied again on every resume from the stored ScreenFlag, and falls back
       // to portrait when the flag was never written.
       boolean isHorizontal =propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false); 
       if(isHorizontal){
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
       }else{
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       }
        super.onResume();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /******设置系统全屏******/
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // Layouts and ids are resolved by name through ResourceHelper rather than generated R
        // constants, so each string must match a resource name exactly.
        setContentView(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.layout.myquestion_detail_fragment"));
        
        propertiesInfo = this.getSharedPreferences(ConstUtils.PropertiesInfo, MODE_PRIVATE);
        AppId = propertiesInfo.getString(ConstUtils.AppId,"");
        AppKey =propertiesInfo.getString(ConstUtils.AppKey,"");
        
        // Inflated with a null parent because it is attached below as a list footer, not into a
        // container.
        footerView = LayoutInflater.from(MyQuestionDetailFragment.this).inflate(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.layout.myquestion_detail_footer_layout"), null);
        detailContent = (TextView)this.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.detailContent"));
        cancel_tv = (TextView) this.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.cancel_tv"));
        replyerList = (ListView)this.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.replyerList"));
        // A status of "3" leaves the footer off, so no reply or cancel controls appear; its views
        // are still looked up and wired below, just never shown.
        if(!"3".equals(this.getIntent().getStringExtra("status"))){
           replyerList.addFooterView(footerView);
        }
        cancel_tv.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
              MyQuestionDetailFragment.this.finish();
           }
        });
        
        replayContent = (EditText)footerView.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.replayContent"));
        commmitInfo = footerView.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.commmitInfo"));
        colseInfo = footerView.findViewById(ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.colseInfo"));
        
        // addFooterView has already run at this point, before setAdapter, which older Android
        // releases require for footers to be accepted.
        listAdapter = new ReplyerListAdapter(MyQuestionDetailFragment.this,null);
        replyerList.setAdapter(listAdapter);
        commmitInfo.setOnClickListener(this);
        colseInfo.setOnClickListener(this);
        
        loginShared = this.getSharedPreferences("LoginInfo", MODE_PRIVATE);
        // Detail request of type "4" for the cid passed in by the list screen; user and session
        // come from GameWrapper.
        RequestFeedbackDetailBean requestBean = new RequestFeedbackDetailBean();
        requestBean.setAppId(AppId);
        requestBean.setC(ConstUtils.C_FeedBack);
        requestBean.setS(GameWrapper.getSessionId(MyQuestionDetailFragment.this));
        requestBean.setU(GameWrapper.getUserName(MyQuestionDetailFragment.this));
        requestBean.setT("4");
        requestBean.setCid(MyQuestionDetailFragment.this.getIntent().getStringExtra("cid"));
        try {
           // The sign is the MD5 hex of AppId, AppKey, C_FeedBack, "4", user name, session id and
           // cid joined in that order as UTF-8. For example, AppId "A", key "K", C_FeedBack "F",
           // user "u", session "s" and cid "9" hash the text "AKF4us9".
           requestBean.setSign(DigestUtils.md5Hex(AppId.concat(AppKey).concat(ConstUtils.C_FeedBack)
                 .concat("4").concat(GameWrapper.getUserName(MyQuestionDetailFragment.this))
                 .concat(GameWrapper.getSessionId(MyQuestionDetailFragment.this)).concat(requestBean.getCid()).getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
           // UTF-8 is always supported on Java platforms, so this branch does not run in practice;
           // if it did, the request would still be sent without a sign.
           e.printStackTrace();
        }
        requestBean.setServiceUrl(GameWrapper.getServiceURL(MyQuestionDetailFragment.this));
        requestMyQuestionDetail(requestBean);
    }
    
    /**
     * 请求问题详情
     */
    private void requestMyQuestionDetail(final RequestFeedbackDetailBean requestBean){
        // An exception in the service leaves the result null, which onPostExecute shows as a retry
        // toast. A response sets the question note and appends its replies.
        @SuppressWarnings("rawtypes")
        AsyncTask<Void, Void, ResponseFeedBackDetailBean> task = new AsyncTask<Void, Void, ResponseFeedBackDetailBean>(){
           private ResponseFeedBackDetailBean templeDatas;
           private DataService service;

           protected ResponseFeedBackDetailBean doInBackground(Void... params) {
            try {
               service = new DataServiceImpl();
               templeDatas = service.requestMyQuestionDetail(requestBean);
               
            } catch (Exception e) {
                e.printStackTrace();
            }
            return templeDatas;
           }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ResponseFeedBackDetailBean result) {
                super.onPostExecute(result);
                // Null covers both a thrown exception and the service itself returning null.
                if(result == null){
                   Toast.makeText(MyQuestionDetailFragment.this, "稍后重试！", Toast.LENGTH_SHORT).show();
                }else{
                   
                   detailContent.setText(result.getNote());
                   
                   // Replies are appended rather than replaced; this runs once per activity
                   // creation, so the list starts empty.
                   if(result.getDatas() != null){
                      listAdapter.addDatas(result.getDatas());
                      listAdapter.notifyDataSetChanged();
                   }
                   
                }
            }
        };
        task.execute();
    }
    
    @Override
    public void onClick(View v) {
       // The id is resolved by name on each click and compared with the clicked view's id.
       if(v.getId() == ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.commmitInfo")){
          // Text is trimmed before the empty check and before sending, so whitespace-only input is
          // rejected and sent replies carry no surrounding spaces.
          if("".equals(replayContent.getText().toString().trim())){
             Toast.makeText(MyQuestionDetailFragment.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
          }else{
             commitReplyerInfo(replayContent.getText().toString().trim());
          }
       }else if(v.getId() == ResourceHelper.getIdentifier(MyQuestionDetailFragment.this,"R.id.colseInfo")){
          cancelReplyerInfo();
       }
    }

    /** 取消当前回复权限**/
    private void cancelReplyerInfo()  {
       // Mirrors the detail request with type "6"; the sign covers the same fields in the same
       // order, with "6" in place of "4".
       RequestFeedbackDetailBean requestBean = new RequestFeedbackDetailBean();
        requestBean.setAppId(AppId);
        requestBean.setC(ConstUtils.C_FeedBack);
        requestBean.setS(GameWrapper.getSessionId(MyQuestionDetailFragment.this));
        requestBean.setU(GameWrapper.getUserName(MyQuestionDetailFragment.this));
        requestBean.setT("6");
        requestBean.setCid(MyQuestionDetailFragment.this.getIntent().getStringExtra("cid"));
       try {
          requestBean.setSign(DigestUtils.md5Hex(AppId.concat(AppKey).concat(ConstUtils.C_FeedBack).concat("6")
                .concat(GameWrapper.getUserName(MyQuestionDetailFragment.this)).concat(GameWrapper.getSessionId(MyQuestionDetailFragment.this))
                .concat(requestBean.getCid()).getBytes("UTF-8")));
       } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
       }
       requestBean.setServiceUrl(GameWrapper.getServiceURL(MyQuestionDetailFragment.this));
       cancelReplyerPower(requestBean);
    }
    

    /**
     * 取消回复权限
     */
    private void cancelReplyerPower(final RequestFeedbackDetailBean requestBean) {
       
        // Only the result string "0" closes the screen. Any other non-null string leaves it open
        // silently, and null shows the retry toast.
        @SuppressWarnings("rawtypes")
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
           private String templeDatas;
           private DataService service;

           protected String doInBackground(Void... params) {
            try {
               service = new DataServiceImpl();
                templeDatas = service.cancelReplyerPower(requestBean);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return templeDatas;
           }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result == null){
                   Toast.makeText(MyQuestionDetailFragment.this, "稍后重试！", Toast.LENGTH_SHORT).show();
                }else{
                   if("0".equals(result)){
                      
                      Intent intent = new Intent();
                      // resultObject is always "0" here. MyQuestionFragment.onActivityResult
                      // checks it together with the cid to update that list item.
                      intent.putExtra("resultObject", result);
                      intent.putExtra("cid", MyQuestionDetailFragment.this.getIntent().getStringExtra("cid"));
                      
                      MyQuestionDetailFragment.this.setResult(RESULT_OK, intent);
                      MyQuestionDetailFragment.this.finish();
                      
                   }
                }
            }
        };
        task.execute();
    
        
    }

    /** 提交回复内容**/
    private void commitReplyerInfo(String content) {
       // Reply request of type "5", with the trimmed content in rec. The content is also appended
       // after cid in the sign, so cid "9" with content "hi" ends the hashed text with "9hi".
       CommitFeedBackBean requestBean = new CommitFeedBackBean();
        requestBean.setAppId(AppId);
        requestBean.setC(ConstUtils.C_FeedBack);
        requestBean.setS(GameWrapper.getSessionId(MyQuestionDetailFragment.this));
        requestBean.setU(GameWrapper.getUserName(MyQuestionDetailFragment.this));
        requestBean.setT("5");
        requestBean.setCid(MyQuestionDetailFragment.this.getIntent().getStringExtra("cid"));
        requestBean.setRec(content);
        try {
           requestBean.setSign(DigestUtils.md5Hex(AppId.concat(AppKey).concat(ConstUtils.C_FeedBack).concat("5")
                 .concat(GameWrapper.getUserName(MyQuestionDetailFragment.this)).concat(GameWrapper.getSessionId(MyQuestionDetailFragment.this))
                 .concat(requestBean.getCid().concat(content)).getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        requestBean.setServiceUrl(GameWrapper.getServiceURL(MyQuestionDetailFragment.this));
        
        uploadReplyerInfo(requestBean);
    }
    
    /**
     * 提交回复内容
     */
    private void uploadReplyerInfo(final CommitFeedBackBean bean) {
       
        // On success the server's returned reply is appended and the input is cleared. On failure
        // the typed text stays in the box, so the user can send it again.
        @SuppressWarnings("rawtypes")
        AsyncTask<Void, Void, ReplyerBean> task = new AsyncTask<Void, Void, ReplyerBean>(){
           private ReplyerBean templeDatas;
           private DataService service;

           protected ReplyerBean doInBackground(Void... params) {
            try {
               service = new DataServiceImpl();
                templeDatas = service.uploadReplyerInfo(bean);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return templeDatas;
           }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ReplyerBean result) {
                super.onPostExecute(result);
                if(result == null){
                   Toast.makeText(MyQuestionDetailFragment.this, "稍后重试！", Toast.LENGTH_SHORT).show();
                }else{
                   replayContent.setText("");
                   listAdapter.addItem(result);
                   listAdapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    
        
    }
    
    
    /**
     * Back stops the service held by AppContext and finishes directly instead of using the default
     * back handling; every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
           AppContext.getInstance().stopService(MyQuestionDetailFragment.this);
           MyQuestionDetailFragment.this.finish();
            result = false;
        }else{
           result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
  
}
