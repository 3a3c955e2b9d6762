/*
 * Hosts a web page listing topics the user can follow, loaded from a fixed base address with the
 * app's session token appended. A loading dialog is shown first and dismissed when a page finishes
 * loading. A load error swaps the web content for a retry panel whose button reloads the same
 * address. Pages reach native code through a JavaScript object named topiclist, whose startTopic
 * call opens the topic screen. Both the title back arrow and the hardware back key step back
 * through web history before closing the screen.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.view.CustomDialog;

@SuppressLint("JavascriptInterface")
public class AddFocusActivity extends BaseActivity {
	private ImageView title_back;// 后退
	private LinearLayout ll_titletopseek;// 进入搜索页面
	private WebView webview;
	private RelativeLayout rl_jg;
	private Button btn;
	private CustomDialog customDialog;
	/**
	 * Base address of the topic list; the current token is appended on the first load and on each
	 * retry, and the bare base is also handed to the link handler.
	 */
	private String url = "https://app.example/index.php/home/Topic/getlist.html?token=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_focus);
		// The dialog must exist before init starts the page load, since onPageFinished dismisses
		// it.
		openLoading();
		init();
	}

	private void init() {
		ll_titletopseek = (LinearLayout) findViewById(R.id.ll_titletopseek);

		// Tapping the search strip opens the full-content search screen.
		ll_titletopseek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						AddFocusActivity.this.getApplicationContext(),
						SeekAllContentActivity.class);
				AddFocusActivity.this.startActivity(intent);
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		initWebiew();

		rl_jg = (RelativeLayout) findViewById(R.id.rl_jg);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the error panel and reloads the list, reading the token again at
				// that moment.
				rl_jg.setVisibility(View.GONE);
				webview.loadUrl(url + CINAPP.getInstance().getToken());
			}
		});
		// 标题框返回键监听器
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go back within the web history first, and close the screen only when there is no
				// history.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}

			}
		});
	}

	/************************************************************************
	 * 初始化webview
	 */
	private void initWebiew() {
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		//启用数据库
		webview.getSettings().setDatabaseEnabled(true);

		//添加js接口
		webview.addJavascriptInterface(new Object() {
			//开启专题页面
			@JavascriptInterface
			public void startTopic(int tid,int isFocus) {
				Intent intent = new Intent(
						AddFocusActivity.this.getApplicationContext(),
						TopicActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("tid", tid);//专题页面ID
				bundle.putInt("isFocus", isFocus);//是否关注
				intent.putExtras(bundle);
				AddFocusActivity.this.startActivity(intent);
			 
			}
		}, "topiclist");

		webview.loadUrl(url + CINAPP.getInstance().getToken());
		webview.setWebViewClient(new WebViewClient() 
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The decision is delegated to CommonUtils.openLink with the list's base address
				// and the requested one; returning true keeps the WebView from loading the address
				// itself.
				return CommonUtils.openLink(view, AddFocusActivity.this.url, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the loading dialog opened in onCreate; this runs for every finished page,
				// including later navigations.
				customDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webview.loadUrl("");
				// Reveals the retry panel whose button reloads the list.
				rl_jg.setVisibility(View.VISIBLE);
			}

		});
	}

	/**
	 * 监听手机的返回键，回退到浏览器的上一级页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Mirrors the title back arrow; other keys, and back with no history, fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/*************************************************************************
	 * 加载中
	 * */
	public void openLoading() {
		// Outside touches cannot dismiss it, so it stays up until a page finishes.
		customDialog = new CustomDialog(this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();

	}
}
