/*
 * Hosts a JavaScript-enabled WebView for a share page and lets that page start a native social
 * share. The page calls appshare.doshare, which stores the share fields and posts message 1 to
 * myHandler. On the main thread, the handler calls Share, which maps the type to a platform and
 * starts the share. umShareListener reports each outcome through share_result, which posts the
 * user id, device model and release, the last share type and a status code to the server. On a
 * page load error an overlay appears, and its button hides it and loads the invite page.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.ReturnData;
import com.ixvitec.cin.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserMoreActivity extends BaseActivity {

	private WebView webview;
	private RelativeLayout rl_jg;
	private Button btn;
	/**
	 * Device model and release, set in onCreate and joined with a space for the "mashine"
	 * parameter.
	 */
	private static String model;
	private static String release;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more);
		model=Build.MODEL;
		release = Build.VERSION.RELEASE;

		// 实例化WebView对象
		webview = (WebView) findViewById(R.id.webview);
		rl_jg = (RelativeLayout) findViewById(R.id.rl_jg);
		btn= (Button) findViewById(R.id.btn);
		
		webview.setVerticalScrollBarEnabled(false);//滚动条停用
		WebSettings webSettings = webview.getSettings();// 设置WebView属性，能够执行Javascript脚本
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		webview.loadUrl("https://api.example/index.php/api2/user/share");// 加载需要显示的网页
		// Page script calls this object's methods through the name appshare, and they run off the
		// main thread. So doshare only saves its arguments into fields and hands off to myHandler
		// instead of touching the UI.
		webview.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void doshare(String type,String title,String desc,String imgurl,String location){
				types=type;
				titles=title;
				descs=desc;
				imgurls=imgurl;
				locations=location;
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		},"appshare");

		// 设置Web视图
		webview.setWebViewClient(new MyWebViewClient());
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_jg.setVisibility(View.GONE);
				webview.loadUrl("https://api.example/index.php/home/share/invite");// 加载需要显示的网页
			}
		});
	}
	/**
	 * Arguments from the most recent doshare call; types is also reused as share_type when the
	 * outcome is reported.
	 */
	private String descs;
	private String imgurls;
	private String locations;
	private String titles;
	private String types;
	private SHARE_MEDIA sharetype = null;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The fields are read when the message is handled, so if a second doshare arrives
				// before this runs, both messages share with the later arguments.
				Share(types,titles,descs,imgurls,locations);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Status codes sent to the server: 1 for success, 0 for error, 2 for cancel.
			share_result(1);
			Toast.makeText(UserMoreActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			share_result(0);
			Toast.makeText(UserMoreActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			share_result(2);
			Toast.makeText(UserMoreActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};


	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Whether the WebView loads the link itself is decided by CommonUtils.openLink, given
			// the site root and the requested URL.
			return CommonUtils.openLink(view, "https://api.example", url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webview.loadUrl("");
			// Shows the overlay whose button hides it again and loads the invite page.
			rl_jg.setVisibility(View.VISIBLE);
		}
	}

	public void Share(String type,String title,String desc,String imgurl,String location) {
		// The known types are qq, weixin, circle and weibo; any other value leaves sharetype as
		// the previous call set it, which is null before the first call.
		if(type.equals("qq")){
			sharetype=SHARE_MEDIA.QQ;
		}else if(type.equals("weixin")){
			sharetype=SHARE_MEDIA.WEIXIN;
		}else if(type.equals("circle")){
			sharetype=SHARE_MEDIA.WEIXIN_CIRCLE;
		}else if(type.equals("weibo")){
			sharetype=SHARE_MEDIA.SINA;
		}
		new ShareAction(this).setPlatform(sharetype)
				.setCallback(umShareListener).withText(title).withTitle(desc)
				.withTargetUrl(location)
				.withMedia(new UMImage(this, imgurl))
				.share();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK, which needs it to complete shares that come back
		// from a platform's own screen.
		CINAPP.getUMShareAPI().onActivityResult(requestCode, resultCode, data);
	}

	public void share_result(int status) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId()+"");
		params.put("mashine", model+" "+release);
		params.put("share_type", types);
		params.put("status", status);
		client.post("https://api.example/index.php?s=/Api2/user/share_result", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("response",response.toString());
						Gson gson = new Gson();
						ReturnData returnData = gson.fromJson(response.toString(), ReturnData.class);
						// Both branches only log the server's message; nothing on screen depends
						// on the reply.
						if (returnData.getCode() == 200) {
							Log.e("aaa",returnData.getMsg());
						} else {
							Log.e("aaa",returnData.getMsg());
						}
					}
				});

	}

}
