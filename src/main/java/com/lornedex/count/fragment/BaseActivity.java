package com.lornedex.count.fragment;

import android.app.Activity;

/**
 * 个人中心、反馈、支付等页面共同的 Activity 基类
 */
public class BaseActivity extends Activity {
}
