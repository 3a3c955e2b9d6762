/*
 * Runs a search screen whose results are a web page. When the user presses send or Enter in the
 * keyword field, the keyboard is hidden and the placeholder layout is swapped for the WebView. The
 * loading dialog is then shown and the results page is loaded with the encoded keyword and the app
 * token. Script on that page calls back through several named JavaScript bridges, each of which
 * opens a native screen for the chosen item. The loading dialog must exist before any search
 * starts, and it is dismissed when a page finishes loading. The back key steps through the WebView
 * history before it closes the screen.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.view.CustomDialog;

/**
 * 搜索全部界面
 */
public class SeekAllContentActivity extends BaseActivity implements View.OnClickListener {
	// 全部
	private EditText et_seek;
	private TextView tv_back;
	private WebView webview;
	/**
	 * Base of the search request: the encoded keyword is appended directly, then a token
	 * parameter. The same base is also handed to CommonUtils.openLink when deciding how links are
	 * followed.
	 */
	private String url = "https://app.portal.example/index.php/home/search/index?keyword=";
	private LinearLayout ll_background;
	/**
	 * Created once in openLoading, shown on every search and dismissed in onPageFinished, so both
	 * the editor listener and the WebViewClient depend on it being non-null.
	 */
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_all_content);
		init();
	}

	private void init() {
		// Must run before the listeners below are set, because they call customDialog.show() and
		// customDialog.dismiss().
		openLoading();
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		et_seek = (EditText) findViewById(R.id.et_seek);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		// Settings, including JavaScript, are applied before any page loads, because the bridges
		// registered in setWebToVoid only work with JavaScript enabled.
		initWebiew();
		et_seek.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the IME send action or a hardware Enter key; event can be null
				// when the action comes from the soft keyboard, hence the null check before
				// reading the key code.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SeekAllContentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					webview.setVisibility(View.VISIBLE);
					ll_background.setVisibility(View.GONE);
					customDialog.show();
					// 关键字需编码，避免特殊字符破坏查询参数
					webview.loadUrl(url + Uri.encode(et_seek.getText().toString())+"&token="+CINAPP.getInstance().getToken());
					return true;
				}
				return false;
			}
		});
		setWebToVoid();
	}

	/**
	 * 网页跳转界面
	 */
	public void setWebToVoid() {
		// Each object is exposed to page script under the name given as the second argument; for
		// example, the page calls articles.article_detail(id, title). Here the title is not used,
		// and the id is boxed and passed as the "id" extra.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void article_detail(int id, String title) {
				Intent intent = new Intent(SeekAllContentActivity.this, ArtileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("id", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "articles");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void topic_info(int id, int isFocus) {
				Intent intent = new Intent(SeekAllContentActivity.this, TopicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tid", id);
				bundle.putInt("isFocus", isFocus);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "topics1");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void topic_detail(int id, String title) {
				Intent intent = new Intent(SeekAllContentActivity.this, PostInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("post", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "topics");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void media_detail(String id, int isFocus) {
				Intent intent = new Intent(SeekAllContentActivity.this, DingYueListActivity.class);
				Log.e("aaa", id);
				intent.putExtra("media_id", id);
				intent.putExtra("isFocus", isFocus);
				startActivity(intent);
			}
		}, "medias");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void animate_detail(int urlid, String title) {
				Intent intent = new Intent(SeekAllContentActivity.this, WebsActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", "https://app.portal.example/index.php/Home/Animate/detail/id/" + urlid);
				bundle.putSerializable("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "animates");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void proff_detail(int urlid, String title) {
				Intent intent = new Intent(getApplicationContext(), WebsActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", "https://app.portal.example/index.php/Home/Proff/detail/id/" + urlid);
				bundle.putSerializable("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "proffs");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void company_detail(int urlid, String title) {
				Intent intent = new Intent(getApplicationContext(), WebsActivity2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", "https://app.portal.example/index.php/Home/Company/detail/id/" + urlid);
				bundle.putSerializable("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "companys");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return CommonUtils.openLink(view, SeekAllContentActivity.this.url, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				customDialog.dismiss();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webview.loadUrl("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 设置webiew
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebiew() {
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks the WebView history; only when there is nothing to go back to
		// does the default handling finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 监听返回。关键是下面两句
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void openLoading() {
		// 创建自定义dialog
		customDialog = new CustomDialog(SeekAllContentActivity.this, "加载中...");
		// The dialog can't be dismissed by touching outside it, so it stays up until a page
		// finishes loading.
		customDialog.setCanceledOnTouchOutside(false);// 点击外部不消失
	}
}
