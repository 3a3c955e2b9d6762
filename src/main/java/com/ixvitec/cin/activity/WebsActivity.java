/*
 * Shows the page at the intent's url in a WebView with JavaScript on, under the intent's title.
 * The back control closes the screen. Links load in the same WebView, and WebsActivity2 reuses all
 * of this unchanged.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvitec.cin.R;

/**
 * A web page under a title bar: extras "title" and "url"; links open in the same WebView.
 */
public class WebsActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webs);
		((TextView) findViewById(R.id.title_txt)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true marks the url as handled here, so it does not open in an outside
				// browser.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
