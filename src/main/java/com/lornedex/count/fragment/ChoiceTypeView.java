/*
 * Activity that lets the user pick one feedback type from a wheel and returns it to the caller.
 * The caller must pass a TransFeedBackTypeDatas under the "bean" extra. Its list feeds the wheel
 * labels in the same order, so a wheel index is also a list index. Turning the wheel updates
 * ftBean. Confirm returns that bean, or the first one if the wheel was never moved, as the "bean"
 * extra with RESULT_OK. Cancel just finishes with no result set.
 */
package com.lornedex.count.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lornedex.count.bean.FeedbackTypeBean;
import com.lornedex.count.bean.TransFeedBackTypeDatas;
import com.lornedex.count.utils.ConstUtils;
import com.lornedex.count.utils.ResourceHelper;
import com.lornedex.count.widget.wheel.ArrayWheelAdapter;
import com.lornedex.count.widget.wheel.OnWheelChangedListener;
import com.lornedex.count.widget.wheel.WheelView;

import java.util.List;

public class ChoiceTypeView extends BaseActivity implements View.OnClickListener {
	private String[] typeName;
	private WheelView typeId;
	private TransFeedBackTypeDatas tBean;
	/**
	 * Null until the wheel is first moved.
	 */
	private FeedbackTypeBean ftBean;
	private Button mBtnConfirm;
	private Button btn_cancel;
	private List<FeedbackTypeBean> feedBackTypeDatas;
	private SharedPreferences propertiesInfo;
	@Override
    protected void onResume() {
    	if (propertiesInfo.getBoolean(ConstUtils.ScreenFlag, false)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
    	else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	super.onResume();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this,"R.layout.type_layout"));
		// Must be set in onCreate, because onResume always follows it and reads ScreenFlag from
		// this object.
		propertiesInfo = getSharedPreferences(ConstUtils.PropertiesInfo, Context.MODE_PRIVATE);
		initView();
		initListers();
		initDatas();
	}

	private void initView() {
		typeId = (WheelView) findViewById(ResourceHelper.getIdentifier(this,"R.id.typeId"));
		mBtnConfirm = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_confirm"));
		btn_cancel = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_cancel"));
	}

	private void initListers() {
		btn_cancel.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		typeId.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	// Reads the wheel's current position rather than newValue. For example, moving to
            	// index 2 picks the third bean in feedBackTypeDatas.
            	ftBean = feedBackTypeDatas.get(typeId.getCurrentItem());	
            }
        });
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdentifier(this,"R.id.btn_confirm")) {
			if (ftBean != null) {
				transBeanSelect(ftBean);	
			}else {
				// A wheel that was never moved still shows item 0, set in initDatas, so returning
				// the first type matches what the user sees.
				transBeanSelect(feedBackTypeDatas.get(0));
			}
		}
		else if (v.getId() == ResourceHelper.getIdentifier(this,"R.id.btn_cancel")) {
			finish();
		}
	}

	/**
	 * 返回选中的类型
	 */
	protected void transBeanSelect(FeedbackTypeBean ftBean) {
		Intent intent = new Intent();
		intent.putExtra("bean", ftBean);
		setResult(RESULT_OK,intent);
		finish();
	}

	private void initDatas() {
		// The caller's intent must carry this extra, since its list is used straight away.
		tBean = (TransFeedBackTypeDatas) getIntent().getSerializableExtra("bean");
		feedBackTypeDatas = tBean.getFeedBackTypeDatas();
		// Labels are built in list order so the wheel indexes line up with feedBackTypeDatas.
		typeName = new String[feedBackTypeDatas.size()];
		for (int i = 0; i < feedBackTypeDatas.size(); i++) {
			typeName[i] = feedBackTypeDatas.get(i).getName();
		}
		typeId.setViewAdapter(new ArrayWheelAdapter<String>(this, typeName));
		typeId.setVisibleItems(7);
		typeId.setVisibleItems(7);
		typeId.setCurrentItem(0);	
	}

}
