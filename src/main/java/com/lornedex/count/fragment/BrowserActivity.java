/*
 * Loads the page named in the intent extra into a WebView and keeps link navigation inside that
 * view. It shows the title of each page once it has loaded, and the close button only finishes the
 * activity.
 */
package com.lornedex.count.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lornedex.count.utils.ResourceHelper;

/**
 * 网页页面：显示 intent 中 "url" 的网页（用户协议、隐私政策、推送链接），左上角关闭。
 */
public class BrowserActivity extends BaseActivity {
	private WebView webView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ids are looked up by name. A name missing from the layout yields 0, findViewById then
		// returns null, and the calls that follow throw.
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.browser_layout"));
		title = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.title"));
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.webView"));
		findViewById(ResourceHelper.getIdentifier(this, "R.id.iv_webview")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 链接在本页内打开，加载完后标题栏显示网页标题
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, including links followed inside the view, so the
				// title tracks the current page.
				title.setText(view.getTitle());
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
