/*
 * Loads the shop page in a WebView with the stored token appended to the query, so the page knows
 * the signed-in user. Links stay inside the WebView. When a load error is reported, the rl_jg
 * panel is shown; its button hides the panel and requests the page again, reading the token
 * afresh.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

/**
 * The points shop: its web page, opened with the user's token; when it fails, rl_jg's button
 * loads it again.
 */
public class ShopActivity extends BaseActivity {
	private WebView webview;
	private RelativeLayout rl_jg;
	/**
	 * Ends with "token=", so the token is appended directly.
	 */
	private String url = "https://app.example/index.php/home/Shop/index.html?token=";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		webview = (WebView) findViewById(R.id.webview);
		rl_jg = (RelativeLayout) findViewById(R.id.rl_jg);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the url here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webview.loadUrl("");
				rl_jg.setVisibility(View.VISIBLE);
			}
		});
		((Button) findViewById(R.id.btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_jg.setVisibility(View.GONE);
				// The token is read again at click time, so a token stored since the screen opened
				// is the one sent.
				webview.loadUrl(url + CINAPP.getInstance().getToken());
			}
		});
		webview.loadUrl(url + CINAPP.getInstance().getToken());
	}
}
