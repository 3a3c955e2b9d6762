/*
 * Drives the account tab: it switches the screen between a logged-out and a logged-in layout
 * depending on whether the app singleton's user id is -1, and routes each tapped view to login, to
 * a feature screen or to a network call. While logged in, each refresh fetches profile and sign-in
 * state, binds a push alias and reports the device's registration id. A tap on the sign-in area
 * posts a check-in that swaps the animated icon for a static one. Avatar changes run camera or
 * gallery, then a 96x96 crop, a PNG save and a multipart upload, chained through request codes
 * handled in onActivityResult. Third-party login goes from an OAuth grant to a profile lookup to a
 * server login that fills the singleton; the sign and customDialog fields carry state between
 * these asynchronous callbacks.
 */
package com.ixvitec.cin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.post.Root;
import com.ixvitec.cin.gson.ReturnData;
import com.ixvitec.cin.gson.post.ext.Ext;
import com.ixvitec.cin.gson.response.DoSign;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.gson.sendcode.Response;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.utils.VersionUtils;
import com.ixvitec.cin.view.BaseDialog;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.RoundImageView;
import com.ixvitec.cin.view.SelectPicPopupWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so initView can register this fragment as the one click handler
 * for its controls, with onClick dispatching on view id.
 */
public class UserFragment extends Fragment implements View.OnClickListener{

	private TextView tv_user_phone,txt_user_version,tv_user_fav,tv_user_set,tv_user_card,tv_sign_in;
	private Button btn_notification,btn_suggestion,btn_user_more,btn_about,btn_logout;
	private LinearLayout ll_login,ll_phone,ll_shop;
	/**
	 * Progress dialog created anew for each avatar upload and dismissed by whichever upload
	 * callback runs.
	 */
	private ProgressDialog pd;
	/**
	 * Request codes for camera capture, gallery pick and crop; onActivityResult tells the avatar
	 * steps apart by these values.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Directory on external storage, with trailing slash, that holds the capture temp file and the
	 * saved crop; both names start with the cached mobile number, so for mobile 123 they are
	 * 123temp.png and 123.png.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath()+"/cin/";
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private RoundImageView iv_my_avatar,iv_my_avatar2;
	private RequestQueue requestQueue;
	/**
	 * Held as a field because itemsOnClick must dismiss the same popup that the avatar tap showed.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Loading dialog set by openLoading; the doSign callbacks dismiss it, so openLoading must run
	 * before doSign.
	 */
	private CustomDialog customDialog;
	/**
	 * Device model and OS release, filled in onActivityCreated and joined by get_Device_Type.
	 */
	private static String model,release;
	private RelativeLayout rl_sign_in ;
	private ImageView img_sign_in;
	/**
	 * Frame animation of the sign-in icon; taken from the image at setup and re-read whenever
	 * getData sets the animated resource, so stop() acts on the drawable currently shown.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Points earned outside getData, from third-party login or from the login screen's result;
	 * getData adds it to the server score before showing the points popup, and it keeps its last
	 * value between calls.
	 */
	private int sign;
    /**
     * Result code 0, the same value as Activity.RESULT_CANCELED, which makes onActivityResult stop
     * early.
     */
    private static final int NONE = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_user, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView needs getView(), which is only available after onCreateView has returned, so
		// setup happens here.
		initView();
		model = Build.MODEL;
		release = Build.VERSION.RELEASE;
	}
	
	@Override
	public void onResume() {
		// Refreshing on every resume picks up a login or logout made in another screen; when
		// logged in this also repeats the profile request and push registration.
		super.onResume();
		initData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Show and hide transactions do not call onResume, so the tab is refreshed here when it
		// becomes visible again.
		if(!hidden){
			Log.e("UserFragment" + "onHiddenChanged", "true");
			initData();
		}
	
	}
	
	/**
	 * Binds each control once and registers this fragment as their click listener; the sign-in
	 * text and icon get no listener because the enclosing rl_sign_in takes the taps.
	 */
	private void initView() {
		ll_login = (LinearLayout) getView().findViewById(R.id.ll_login);
		tv_user_phone = (TextView) getView().findViewById(R.id.tv_user_phone);
		tv_user_phone.setOnClickListener(this);
		txt_user_version = (TextView) getView().findViewById(R.id.txt_user_version);
		tv_user_fav = (TextView) getView().findViewById(R.id.tv_user_fav);
		tv_user_fav.setOnClickListener(this);
		tv_user_set = (TextView) getView().findViewById(R.id.tv_user_set);
		tv_user_set.setOnClickListener(this);
		btn_notification = (Button) getView().findViewById(R.id.btn_notification);
		btn_notification.setOnClickListener(this);
		btn_suggestion = (Button) getView().findViewById(R.id.btn_suggestion);
		btn_suggestion.setOnClickListener(this);
		btn_user_more = (Button) getView().findViewById(R.id.btn_user_more);
		btn_user_more.setOnClickListener(this);
		ll_shop = (LinearLayout) getView().findViewById(R.id.ll_shop);
		ll_shop.setOnClickListener(this);
		ll_phone = (LinearLayout) getView().findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);
		btn_about = (Button) getView().findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		btn_logout = (Button) getView().findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		iv_my_avatar = (RoundImageView) getView().findViewById(R.id.iv_my_avatar);
		iv_my_avatar.setOnClickListener(this);
		iv_my_avatar2 = (RoundImageView) getView().findViewById(R.id.iv_my_avatar2);
		iv_my_avatar2.setOnClickListener(this);
		tv_user_card = (TextView) getView().findViewById(R.id.tv_user_card);
		tv_user_card.setOnClickListener(this);
		txt_user_version.setText(VersionUtils.getVerName(getActivity())+"");
		rl_sign_in = (RelativeLayout) getView().findViewById(R.id.rl_sign_in);
		rl_sign_in.setOnClickListener(this);
		tv_sign_in = (TextView) getView().findViewById(R.id.tv_sign_in);
		
		img_sign_in = (ImageView) getView().findViewById(R.id.img_sign_in);
		// The cast requires the icon's drawable in the layout to be an AnimationDrawable,
		// otherwise it throws ClassCastException.
		animationDrawable = (AnimationDrawable) img_sign_in.getDrawable();
		
	
	}
	/**
	 * A user id of -1 means logged out: show the placeholder avatar and login prompt and hide
	 * sign-in. Otherwise request fresh profile data and push registration, show the second avatar
	 * view with the cached name, and load the cached avatar URL if it is not empty. The logout
	 * button stays hidden in both states.
	 */
	private void initData(){
		if (CINAPP.getInstance().getUserId()==-1) {
			ll_login.setVisibility(View.GONE);
			tv_user_phone.setVisibility(View.VISIBLE);
			btn_logout.setVisibility(View.GONE);
			iv_my_avatar.setVisibility(View.VISIBLE);
			iv_my_avatar2.setVisibility(View.GONE);
			iv_my_avatar.setBackground(getResources().getDrawable(R.drawable.wdltx));
			tv_user_phone.setText("注册登录");
			rl_sign_in.setVisibility(View.GONE);
		}else{
			// Both calls are asynchronous; the views below are set from cached singleton values
			// right away, and getData later updates only the sign-in icon and text.
			getData();
			setJPush();
			ll_login.setVisibility(View.GONE);
			rl_sign_in.setVisibility(View.VISIBLE);
			tv_user_phone.setVisibility(View.VISIBLE);
			btn_logout.setVisibility(View.GONE);
			iv_my_avatar.setVisibility(View.GONE);
			iv_my_avatar2.setVisibility(View.VISIBLE);
			tv_user_phone.setText(CINAPP.getInstance().getUserName());
			if(!TextUtils.isEmpty(CINAPP.getInstance().getAvatar())){
				ImageLoader.getInstance().displayImage(CINAPP.getInstance().getAvatar(), iv_my_avatar2);
			}

		}

	}
	/**
	 * Binds the push alias to the user id as a string, so id 42 becomes alias 42; only when the
	 * callback reports code 0 is the device's registration id read and sent to the server.
	 */
	public void setJPush() {
		if (CINAPP.getInstance().getUserId()!=-1) {
			JPushInterface.setAlias(getActivity(), CINAPP.getInstance()
					.getUserId() + "", new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					if (responseCode == 0) {
						Log.e("aaa", alias + "-----------------");
						String id = JPushInterface.getRegistrationID(getActivity());
						sendRegistrationId(id);
					}
				}
			});
		}
	}
	/**
	 * Posts the user id, the cached alias and the push registration id; on a code 200 reply the
	 * user id is cached as the alias, otherwise only the server message is logged. Request
	 * failures fall to the library's default handler.
	 */
	public void sendRegistrationId(String id){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId()+"");
		params.put("alias", CINAPP.getInstance().getAlias()+"");
		params.put("registrationId", id);
		client.post("https://api.example/index.php?s=/Api2/User/addinfo", params, new JsonHttpResponseHandler(){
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
				Log.e("response", response.toString());
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				WebResponse webResponse=gson.fromJson(response.toString(), WebResponse.class);
				if(webResponse.getCode()==200){
					Log.e("aaa", webResponse.getMsg());
					CINAPP.getInstance().setAlias(CINAPP.getInstance().getUserId());
				}else {
					Log.e("aaa", webResponse.getMsg());
				}
				
			}
			
		});
	}
	/**
	 * Fetches the user's record with a GET; the same JSON is parsed three ways, ReturnData for the
	 * code, Root for the ext block and Response for the token. Nothing is changed unless the code
	 * is 200.
	 */
	public void getData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		client.get("https://api.example/index.php?s=/Api2/User/userInfo", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("topicpostlist", response.toString());
				Gson gson = new Gson();
				ReturnData responseJson = gson.fromJson(response.toString(), ReturnData.class);
				//判断请求是否成功
				if (responseJson.getCode() == 200) {
					Root root = gson.fromJson(response.toString(), Root.class);
					Response userResponse = gson.fromJson(response.toString(),Response.class);
					CINAPP.getInstance().setToken(userResponse.getData().getToken());
					Root.Ext ext = root.getExt();
					// The popup shows server score plus sign, e.g. ext score 10 and sign 5 give
					// +15; a zero server score shows nothing even when sign is non-zero.
					if(ext.getScore()!=0){
						getPopupWindow(getActivity(), ext.getScore()+sign);
					}
					// is_sign 0 shows the animated state; any other value shows the static
					// signed-in icon.
					if(ext.getIs_sign()==0){
						img_sign_in.setImageResource(R.drawable.animation1);
						// setImageResource swaps in a new drawable, so the field is re-read before
						// start().
						animationDrawable = (AnimationDrawable) img_sign_in.getDrawable();
						animationDrawable.start();
						tv_sign_in.setText("签到");
					}else{
						animationDrawable.stop();
						img_sign_in.setImageResource(R.drawable.checkin5);
						tv_sign_in.setText("已签到");
					}
				}
				
			}
		});
	}
	/**
	 * Sends the sign-in for the current user id. Every callback path dismisses customDialog, so
	 * the loading dialog closes on success, on a server error code and on either kind of network
	 * failure. On code 200 the score from the DoSign ext block is shown in a dialog and the icon
	 * is switched to the static signed-in image.
	 */
	public void doSign(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", CINAPP.getInstance().getUserId());
		client.get("https://api.example/index.php?s=/Api2/User/doSign", params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// Both failure overloads are overridden because the library calls one or the other
			// depending on whether the error body parsed as JSON.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				customDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				customDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("topicpostlist", response.toString());
				Gson gson = new Gson();
				WebResponse responseJson = gson.fromJson(response.toString(), WebResponse.class);
				//判断请求是否成功
				if (responseJson.getCode() == 200) {
					DoSign dosign = gson.fromJson(response.toString(), DoSign.class);
					showDialog(dosign.getExt().getScore());
					animationDrawable.stop();
					img_sign_in.setImageResource(R.drawable.checkin5);
					tv_sign_in.setText("已签到");
					customDialog.dismiss();
				}else{
					Toast.makeText(getActivity(), responseJson.getMsg(), Toast.LENGTH_SHORT).show();
					customDialog.dismiss();
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Most entries open their screen only when the user id is not -1 and send the user to
		// login otherwise; the about, more-info and phone entries work while logged out.
		switch (v.getId()) {
		case R.id.iv_my_weixin:
			CINAPP.getUMShareAPI().doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
			break;
		// Confirms first; on confirm the singleton is signed out and initData redraws the
		// logged-out layout.
		case R.id.btn_logout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确认退出登录吗？");
			builder.setTitle("退出登录");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CINAPP.getInstance().signOut();
					dialog.dismiss();
					initData();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();


			alertDialog.show();
			break;
		// This avatar view is the one shown while logged out, so a tap goes to login.
		case R.id.iv_my_avatar: 
			geintent();
			break;
		// The logged-in avatar opens the picture source popup at the bottom of mainLayout; its
		// buttons are handled by itemsOnClick.
		case R.id.iv_my_avatar2:
			if (CINAPP.getInstance().getUserId()!=-1) {
				menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
				menuWindow.showAtLocation((View) getView().findViewById(R.id.mainLayout), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.iv_my_qq:
			CINAPP.getUMShareAPI().doOauthVerify(getActivity(), SHARE_MEDIA.QQ, umAuthListener);
			break;
		case R.id.tv_user_phone:
			if (CINAPP.getInstance().getUserId()==-1) {
				geintent();
			}
			break;
		case R.id.rl_sign_in:
            // No login check here; the area is only visible while logged in, as set by initData.
            openLoading();
			doSign();
			break;
		case R.id.tv_user_card: 
			if (CINAPP.getInstance().getUserId()!=-1) {
				startActivity(new Intent(getActivity(), MyCard.class));
			}else{
				geintent();
			}
			break;
		case R.id.tv_user_fav:
			if (CINAPP.getInstance().getUserId()!=-1) {
				startActivity(new Intent(getActivity(), FavoriteActivity.class));
			}else{
				geintent();
			}
			break;
		case R.id.tv_user_set:
			if (CINAPP.getInstance().getUserId()!=-1) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}else{
				geintent();
			}
			break;
		case R.id.ll_shop:
			if (CINAPP.getInstance().getUserId()!=-1) {
			startActivity(new Intent(getActivity(), ShopActivity.class));
			}else{
				geintent();
			}
			break;
		case R.id.btn_notification:
			if (CINAPP.getInstance().getUserId()!=-1) {
				// The read mark is posted without waiting for its reply, so the notification
				// screen opens at once.
				markMessagesRead();
			    startActivity(new Intent(getActivity(), NotificationActivity.class));
			}else{
				geintent();
			}
			break;
		case R.id.btn_user_more:
			startActivity(new Intent(getActivity(), UserMoreActivity.class));
			break;
		case R.id.ll_phone:
			// ACTION_CALL dials immediately and needs the CALL_PHONE permission granted at run
			// time.
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:000-00000000")));
			break;
		case R.id.btn_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.btn_suggestion:
			if (CINAPP.getInstance().getUserId()!=-1) {
			   startActivity(new Intent(getActivity(), SuggestionActivity.class));
			}else{
				geintent();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the login screen with request code 1004; onActivityResult reads earned points when the
	 * returned result code is also 1004.
	 */
	private void geintent(){
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		startActivityForResult(intent, 1004);
	}
	/*
	 * 通知--提交消息已读
	 */
	private void markMessagesRead() {
		// Repeats the caller's check; with no user logged in it only shows a toast. A 200 reply is
		// just logged.
		if (CINAPP.getInstance().getUserId()>-1) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			client.post("https://api.example/index.php?s=/Api2/user/messageRead",params,new JsonHttpResponseHandler(){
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
					Gson gson = new Gson();
					WebResponse webResponse = gson.fromJson(response
							.toString(), WebResponse.class);
					if (webResponse.getCode() == 200) {
						Log.e("aaaa","成功了-----------------------------");
					}
				}
			});
		}else{
			Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG)
					.show();
		}

	}
	/**
	 * Second step of third-party login: receives the platform profile map and maps it to the
	 * fields thirdLogin sends. WEIXIN uses openid, headimgurl and nickname; every other platform
	 * is sent as qq with profile_image_url and screen_name. Each key read must be present, since
	 * toString is called on the lookup result.
	 */
	private UMAuthListener umInfoAuthListener = new UMAuthListener() {
		/**
		 * @desc 获取资料成功的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// A null map ends the flow with no login and no toast.
			if(data!= null){
				Log.e("data", data.toString());

				String openid;
				String headimgurl;
				String nickname;
				String platformName;
				if (platform.name().equals("WEIXIN")) {
					platformName = "weixin";
					openid = data.get("openid").toString();
					headimgurl = data.get("headimgurl").toString();
					// replace removes every occurrence, not just a prefix: wxjoe becomes joe, and
					// bowxa becomes boa.
					nickname = data.get("nickname").toString().replace("wx", "");
				}else{
					platformName = "qq";
					openid = data.get("openid").toString();
					headimgurl = data.get("profile_image_url").toString();
					nickname = data.get("screen_name").toString().replace("qq_", "");
				}
				Log.e("platform",platform.name());

				thirdLogin(openid,headimgurl,platformName,nickname);
			}
		}

		/**
		 * @desc 获取资料失败的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText( getActivity(), "get fail", Toast.LENGTH_SHORT).show();
		}

		/**
		 * @desc 获取资料取消的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText( getActivity(), "get cancel", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * First step of third-party login: a granted authorization goes on to fetch the profile
	 * through umInfoAuthListener.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		/**
		 * @desc 授权成功的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			CINAPP.getUMShareAPI().getPlatformInfo(getActivity(), platform, umInfoAuthListener);
		}

		/**
		 * @desc 授权失败的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText( getActivity(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText( getActivity(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Reports the outcome of removing an authorization with a toast only; no login state changes
	 * here.
	 */
	private UMAuthListener umdelAuthListener = new UMAuthListener() {
		/**
		 * @desc 删除授权成功的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param data 用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText( getActivity(), "delete Authorize succeed", Toast.LENGTH_SHORT).show();
		}

		/**
		 * @desc 删除授权失败的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText( getActivity(), "delete Authorize fail", Toast.LENGTH_SHORT).show();
		}

		/**
		 * @desc 删除授权取消的回调
		 * @param platform 平台名称
		 * @param action 行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText( getActivity(), "delete Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Posts the platform open id, avatar, platform name and nickname. On code 200 the reply is
	 * parsed again as Response to cache id, mobile, name, avatar and token in the singleton, the
	 * first-login flag is set to 1, and the ext score is stored in sign and shown when positive.
	 * initData then redraws the logged-in view and calls getData, where the same sign is added to
	 * the server score. Other codes show the server message.
	 */
	private void thirdLogin(String openid,String avatar,String platform,String nickname) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("open_id", openid);
		params.put("avatar", avatar);
		params.put("platform", platform);
		params.put("nick_name", nickname);
		client.post("https://api.example/index.php?s=/Api2/User/thirdLogin", params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e("onFailure", responseString);


				super.onFailure(statusCode, headers, responseString, throwable);
			}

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
				Log.e("response", response.toString());
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				// This WebResponse is the one from the post.ext package, the type that carries the
				// Ext block with the score.
				com.ixvitec.cin.gson.post.ext.WebResponse webResponse = gson.fromJson(response.toString(), com.ixvitec.cin.gson.post.ext.WebResponse.class);
				if(webResponse.getCode()==200){
					Response responseJson = gson.fromJson(response.toString(),Response.class);
					//个人用户---登录返回json------
					//缓存获到的用户ID
					CINAPP.getInstance().setUserId(responseJson.getData().getId());
					//缓存获到的手机号
					CINAPP.getInstance().setMobile(responseJson.getData().getMobile());
					//缓存获到的用户名和头像地址
					CINAPP.getInstance().setUserName(responseJson.getData().getUsername());
					CINAPP.getInstance().setAvatar(responseJson.getData().getAvatar());
					CINAPP.getInstance().setToken((responseJson.getData().getToken()));
					Toast.makeText(getActivity(), responseJson.getMsg(), Toast.LENGTH_LONG).show();
					CINAPP.getInstance().setFirstFlag(1);
					Ext ext = webResponse.getExt();
					sign = ext.getScore();
					if(sign>0){
						getPopupWindow(getActivity(), ext.getScore());
					}
					initData();
				}else{
					Toast.makeText(getActivity(), webResponse.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
			
		});
	}
	/**
	 * 拍照结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Order matters: cancellation exits first, the camera case runs before the null-data
		// check, and the later steps need a non-null intent.
		Log.e("onActivityResult", "true");
		if (resultCode == NONE)
			return;

		// 拍照
		if (requestCode == PHOTO_GRAPH) {
			// The camera case ignores the returned intent and opens the crop on the file the
			// capture intent was told to write, which is why it runs before the null check below.
			File picture = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/cin/"+ CINAPP.getInstance().getMobile()+"temp.png");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTO_ZOOM) {
			// The gallery returns the picked image's URI, which goes straight to the crop step.
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTO_RESOULT) {
			// The crop was asked to return data, so the cropped bitmap comes back under the data
			// extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap imgBm = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				imgBm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				File f = null;
				try {
					// If saving throws, f stays null and uploadImage shows its pick-or-shoot toast
					// instead of uploading.
					f = saveBitmapToFile(imgBm,FILE_PATH+ CINAPP.getInstance().getMobile()+".png");
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.e("e.getMessage()", e1.getMessage());
				}
				
				uploadImage(f);

			}
		}
			//返回积分时弹出提示
			if (resultCode==1004){
				// Reached only with a non-null intent; the login screen's reply must carry a
				// numeric num string, e.g. 5 shows +5 and 0 shows nothing.
				sign = Integer.parseInt(data.getStringExtra("num"));
				if(sign!=0){
					getPopupWindow(getActivity(), sign);
				}
			}

		// 已登录时刷新用户信息并上传手机型号
		if(CINAPP.getInstance().getUserId()!=-1){
			// Runs after every non-cancelled result that carries an intent, including crop and
			// picker results, not only after login.
			getData();
			get_Device_Type();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 裁剪图片
	 * 
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 square scaled to 96 by 96 pixels, returned
		// inline in the result intent rather than written to a file; the reply comes back with
		// PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);// 裁剪区的宽
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true); // 是否返回
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	private File saveBitmapToFile(Bitmap bitmap, String _file)
			throws IOException {
		// Makes sure the folder exists, deletes the camera temp file for the current mobile
		// number, then writes the bitmap as PNG to _file and returns it. Errors from creating or
		// opening the file reach the caller; a failure to close is only logged.
		Log.e("saveBitmapToFile", "保存图片");
		BufferedOutputStream os = null;

		try {
            //底层路径是否存在？
			File filePath = new File(FILE_PATH);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			//找到之前的原图文件
            File picture = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/cin/"+ CINAPP.getInstance().getMobile()+"temp"+".png");
			//删除原图文件
			if(picture.exists()){
				picture.delete();
			}
			File file = new File(_file);
			// createNewFile returns false without error when the file already exists, and the
			// FileOutputStream then truncates it, so an older avatar file is overwritten.
			file.createNewFile();
			file.setWritable(true);
			os = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100/* ignored for PNG */,os);
			Log.i("saveBitmapToFile", "已经保存");
			return file;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.i("saveBitmapToFile", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 上传头像
	 * @param pictureFile
	 * 需要上传的文件
	 */
	private void uploadImage(File pictureFile) {
        // Three outcomes: a null file asks the user to pick or shoot, an absent or empty file
        // reports that it does not exist, and otherwise the file is posted as img with the user id
        // under a progress dialog that ignores outside taps.
        if (pictureFile!=null) {
			if (!pictureFile.exists() || pictureFile.length() <= 0) {
				Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
			}else {
				pd = new ProgressDialog(getActivity());
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("上传中...");
				pd.show();

				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				Log.e("pictureFile.getAbsolutePath()", pictureFile.getAbsolutePath());
				try {
					// If the file cannot be opened here, the request is still sent, without the
					// img part.
					params.put("img", pictureFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				params.put("user_id", CINAPP.getInstance().getUserId());
				client.post("https://api.example/index.php?s=/Api2/User/setAvatar", params, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							Log.e("upload", "上传成功"+statusCode+" "+CommonUtils.convertUnicode(new String(responseBody)));
							// The body goes through CommonUtils.convertUnicode before JSON
							// parsing; on code 200 the new avatar URL from data.avatar is cached
							// and loaded into the logged-in avatar view.
							JSONObject jsonObj = new JSONObject(CommonUtils.convertUnicode(new String(responseBody)));
							if(jsonObj.getInt("code")==200){
								Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
								//成功接口
								JSONObject data =  jsonObj.getJSONObject("data");
								CINAPP.getInstance().setAvatar(data.getString("avatar"));
								ImageLoader.getInstance().displayImage(CINAPP.getInstance().getAvatar(), iv_my_avatar2);
							}else{
								Toast.makeText(getActivity(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
							}

							pd.dismiss();
						} catch (Exception e) {
							// Any parse error still dismisses the progress dialog so the screen
							// does not stay blocked.
							e.printStackTrace();
							pd.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
						try {
							// A null body becomes an empty string, so the toast and log still get
							// text.
							String body = responseBody == null ? "" : new String(responseBody,"UTF-8");
							Toast.makeText(getActivity(), "上传失败"+statusCode+error.getMessage()+" "+body, Toast.LENGTH_LONG).show();
							Log.e("failure", body);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						pd.dismiss();
					}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

					
				});
				

			}
        }else{
        	Toast.makeText(getActivity(), "请选择或拍照", Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Dismisses the popup first, then starts the camera or gallery. The camera writes to
			// the same temp name that onActivityResult and saveBitmapToFile use; the gallery pick
			// returns with PHOTO_ZOOM so its URI goes to the crop.
			menuWindow.dismiss();
			Intent intent = new Intent();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FILE_PATH,
								CINAPP.getInstance().getMobile()+"temp.png")));
				startActivityForResult(intent, PHOTO_GRAPH);
				break;
			case R.id.btn_pick_photo:
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTO_ZOOM);
				break;
			}
		}

	};
	//签到成功弹出框
			private void showDialog(int score) {
				// Puts the earned score into the success message, e.g. score 5 shows 5; both
				// listener methods are empty, so neither button runs code here.
				BaseDialog dialog = new BaseDialog(getActivity(), R.style.MyDialogStyle,"签到成功！", "签到获得"+score+"柒币，请继续努力喔！", "", "朕知道了",
						new MainActivity.UpdataOnCustomDialogListener() {
							@Override
							public void doPositive() {

							}

							@Override
							public void doNegative() {

							}
						});
				dialog.show();
			}
	//显示 获得积分框
	public void getPopupWindow(Context context, int num) {
		// Shows a short points badge over mainLayout: 7 reads +7, -3 reads -3 and 0 leaves the
		// text empty. The window takes neither focus nor touches, so taps reach the screen below,
		// and a Handler on the calling thread closes it after 1000 ms.
		View popView = View.inflate(context, R.layout.animation_pop,
				null);
		TextView tv_money = (TextView) popView.findViewById(R.id.tv_money);
		String numText = "";
		if (num > 0) {
			numText = "+" + num;
		} else if (num < 0) {
			numText = "" + num;
		}
		tv_money.setText(numText);
		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.circle_corner_et4));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.mainLayout),
				Gravity.CENTER, 0, 0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		},1000);
	}
	//签到加载框
	public void openLoading(){
		// A new dialog replaces the field on each call; an outside tap does not close it, so it
		// stays up until one of doSign's callbacks dismisses it.
		customDialog= new CustomDialog(getActivity(), "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}
	//上传手机型号
	public void get_Device_Type(){
		// Sends the user id and model and release joined by one space, e.g. model X1 with release
		// 8.0 gives X1 8.0; a 200 reply is only logged.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", CINAPP.getInstance().getUserId());
		params.put("device", model+" "+release);
		client.get("https://api.example/index.php?s=/Api2/User/get_device_type", params, new JsonHttpResponseHandler() {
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
				Gson gson = new Gson();
				ReturnData responseJson = gson.fromJson(response.toString(), ReturnData.class);
				//判断请求是否成功
				if (responseJson.getCode() == 200) {
					Log.e("aaa","更新手机版本成功");
				}
			}
		});
	}

}
