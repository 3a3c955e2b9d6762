/*
 * Shows one article, fetched by the id in the intent, with its HTML body in a WebView and its
 * comments in pages inside a pull-to-refresh scroll view. onCreate binds the views first. initData
 * then shows a loading dialog, requests the article, fills the shared news and responseJson
 * fields, loads the WebView and fetches the first comment page. The dialog closes when the page
 * finishes loading or the request fails. Follow, favourite, like, comment, reply and delete each
 * send one request; on code 200 they flip local state or reload the comment list from page one.
 * After the page loads, an injected script reports every image source through a JavaScript bridge,
 * so tapping an image opens a pager at that image.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.bean.NewsEntity;
import com.ixvitec.cin.gson.comment.Data;
import com.ixvitec.cin.gson.comment.Response;
import com.ixvitec.cin.gson.news.newResponse;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.view.CommentPopWindow;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ArtileActivity extends BaseActivity implements OnClickListener {

	/**
	 * Author avatar inside the top header bar, loaded from the same avatar URL as iv_subscribe.
	 */
	private RoundImageView iv_titletop;
	/**
	 * Tapping it follows or unfollows the author, or opens login when the user id is -1.
	 */
	private LinearLayout ll_source;
	/**
	 * ll_title becomes visible only when the WebView finishes loading. ll_titletop opens the
	 * author's media list, and TouchListenerImpl shows or hides it by scroll offset.
	 */
	LinearLayout ll_title, ll_titletop;
	private RoundImageView iv_subscribe;
	/**
	 * 标题
	 */
	TextView item_title, title_txt;

	/**
	 * 内容
	 */
	WebView item_content;

	/**
	 * 来源
	 */
	TextView item_source;

	/**
	 * 评论数量
	 */
	TextView comment_count;

	/**
	 * 发布时间
	 */
	TextView publish_time;

	/**
	 * Shows the author name after a fixed prefix; tapping it opens the author's media list.
	 */
	TextView name_tv;

	/**
	 * Its text doubles as the follow state. The follow handlers and getintent compare it with the
	 * followed label, so every change must also be made to tv_source.
	 */
	TextView dingyue_textview;

	/**
	 * comment opens the compose popup, or login when no user is signed in. tv_comment shows the
	 * comment count and is hidden when the count is zero.
	 */
	TextView comment, tv_comment;

	ImageView iv_comment;

	/**
	 * Swaps between the plain and the filled favourite drawable to mirror the collect status in
	 * news.
	 */
	ImageView iv_favirate;
	ImageView iv_share;
	LinearLayout ll_item_source, ll_dingyue;
	/**
	 * List sized to sit inside the scroll view, backed by list through commentAdapter.
	 */
	private ListViewForScrollView lv_comment;
	CommentAdapter commentAdapter;

	/**
	 * Comment rows gathered across pages. getComments appends to it, while deleting or posting a
	 * comment clears it and restarts at page one. Adapter positions index into it directly.
	 */
	private List<Data> list = new ArrayList<Data>();

	/**
	 * currentPage starts at 1 and each pull-up raises it before getComments runs. pageSize is sent
	 * with every comment request.
	 */
	private int currentPage = 1, pageSize = 10;
	/**
	 * Read from the id extra, 0 when absent. Only the article request uses it; later requests use
	 * news.getId().
	 */
	private int article_id;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Formats timestamps after they are turned from seconds into milliseconds. It is used for the
	 * publish time and for each comment row.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Local model of the loaded article. Its id, title, picture list and like and collect flags
	 * feed the action and share methods, so those depend on initData having succeeded.
	 */
	NewsEntity news = new NewsEntity();

	LinearLayout ll_comment;

	/**
	 * Loading dialog made by openLoading; it is dismissed on page finish or on a failed article
	 * request.
	 */
	private CustomDialog customDialog;
	/**
	 * Used only by showCommentDialog2, which assigns it each time that method runs.
	 */
	private CommentPopWindow menuWindow;// 自定义的弹出框类

	/**
	 * Id of the comment being replied to. A row's reply button sets it before
	 * showCommentDialog(0); it stays 0 until then.
	 */
	private int currCommnetid = 0;

	AlertDialog dialog;

	private EditText et_comment;
	private Button btnOk;
	/**
	 * Compose popup built on first use and reused after that.
	 */
	private PopupWindow popWindow;
	/**
	 * Mode of the latest popup opening, read by the shared OK listener when it posts.
	 */
	private int commentFlag;

	private PullToRefreshScrollView sv;
	/**
	 * Last parsed article response. It starts empty, so getintent returns early while its data is
	 * still null.
	 */
	private newResponse responseJson = new newResponse();
	/**
	 * Empty-state text shown in place of the comment list when list holds no rows.
	 */
	private TextView tv_addcomment;

	/**
	 * Image URLs that the JavaScript bridge collects from the page, in document order. openImage
	 * passes the whole list and the matched index to the pager.
	 */
	private ArrayList<String> urls = new ArrayList<String>();

	/**
	 * Device model and OS release, set in initView and sent in the User-Agent header of the
	 * article request.
	 */
	private static String model;
	private static String release;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView has to run before initData, because the request callbacks write into the views
		// that initView binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artile);
		article_id = getIntent().getIntExtra("id", 0);
		initView();
		initData();
	}

	@Override
	public void onClick(View v) {
		// The header bar, avatar, source row and name all open the author's media list; ll_source
		// follows or unfollows instead.
		switch (v.getId()) {
		case R.id.ll_titletop:
			getintent();
			break;
		case R.id.iv_subscribe:
			getintent();
			break;
		case R.id.ll_item_source:
			getintent();
			break;
		case R.id.name_tv:
			getintent();
			break;
		case R.id.ll_source:
			// With a user id of -1, the login screen opens instead of the request being sent.
			if (-1 == CINAPP.getInstance().getUserId()) {
				geintent();
			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("user_id", CINAPP.getInstance().getUserId());
				params.put("media_id", responseJson.getData().getAuthor_id());
				// Follow and unfollow use the same endpoint with the author id, so on code 200 the
				// label is flipped from its current text rather than set from the response.
				client.post("https://app.newsportal.example/index.php?s=/Api2/Media/focus", params,
						new JsonHttpResponseHandler() {
							public void onStart() {
								super.onStart();
							}

							public void onFinish() {
								super.onFinish();
							}

							public void onSuccess(int statusCode,
									org.apache.http.Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Gson gson = new Gson();
								Log.i("info", response.toString() + "========");
								WebResponse webResponse = gson.fromJson(
										response.toString(),
										WebResponse.class);
								// Both branches show the server message; only code 200 flips the
								// two labels, so a followed label becomes the follow label and the
								// reverse.
								if (webResponse.getCode() == 200) {
									if ("已关注".equals(dingyue_textview.getText()
											.toString())) {
										dingyue_textview.setText("关注");
										tv_source.setText("关注");
									} else {
										dingyue_textview.setText("已关注");
										tv_source.setText("已关注");
									}
									Toast.makeText(ArtileActivity.this,
											webResponse.getMsg(),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(ArtileActivity.this,
											webResponse.getMsg(),
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}

			break;
		default:
			break;
		}

	}

	private void initView() {
		// Device model and release are cached first, for the User-Agent of the article request.
		model = Build.MODEL;
		release = Build.VERSION.RELEASE;
		title_txt = (TextView) findViewById(R.id.title_txt);
		iv_titletop = (RoundImageView) findViewById(R.id.iv_titletop);
		ll_titletop = (LinearLayout) findViewById(R.id.ll_titletop);
		ll_titletop.setOnClickListener(this);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		item_title = (TextView) findViewById(R.id.item_title);
		ll_dingyue = (LinearLayout) findViewById(R.id.ll_dingyue);
		item_content = (WebView) findViewById(R.id.item_content);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		item_source = (TextView) findViewById(R.id.item_source);
		comment_count = (TextView) findViewById(R.id.comment_count);
		publish_time = (TextView) findViewById(R.id.publish_time);

		ll_item_source = (LinearLayout) findViewById(R.id.ll_item_source);
		ll_item_source.setOnClickListener(this);
		dingyue_textview = (TextView) findViewById(R.id.dingyue_textview);
		name_tv = (TextView) findViewById(R.id.name_tv);
		name_tv.setOnClickListener(this);

		comment = (TextView) findViewById(R.id.comment);
		iv_comment = (ImageView) findViewById(R.id.iv_comment);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		iv_favirate = (ImageView) findViewById(R.id.iv_favirate);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		lv_comment = (ListViewForScrollView) findViewById(R.id.lv_comment);

		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);

		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		// Only a pull up from the bottom triggers a refresh, and a refresh loads the next comment
		// page.
		sv.setMode(Mode.PULL_FROM_END);
		sv.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page is raised before the request and the result is appended to list; after
				// the first page, one pull sends page 2.
				currentPage++;
				getComments();
			}
		});

		tv_addcomment = (TextView) findViewById(R.id.tv_addcomment);
		tv_addcomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the popup for a top-level comment (flag -1), or login when no user is
				// signed in.
				if (CINAPP.getInstance().getUserId() == -1) {
					geintent();
				} else {
					showCommentDialog(-1);
				}

			}
		});

		// 给评论按钮设置监听器
		comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CINAPP.getInstance().getUserId() == -1) {
					geintent();
				} else {
					showCommentDialog(-1);
				}
			}
		});

		// ll_source and iv_subscribe are wired here. tv_source mirrors the follow label in
		// dingyue_textview.
		ll_source = (LinearLayout) findViewById(R.id.ll_source);

		ll_source.setOnClickListener(this);

		tv_source = (TextView) findViewById(R.id.tv_source);
		iv_subscribe = (RoundImageView) findViewById(R.id.iv_subscribe);
		iv_subscribe.setOnClickListener(this);

	}

	private void initData() {
		// Shows the loading dialog, then requests the article with the current user id, so the
		// response carries that user's collect, like and follow flags.
		openLoading();
		options = Options.getListOptions();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("article_id", article_id);
		// The User-Agent carries the model and release read in initView.
		client.addHeader("User-Agent", "Mobile  " + model + " , Android  "
				+ release);
		client.get("https://app.newsportal.example/index.php?s=/Api2/Article/articleInfo", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();
					}

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						Log.i("info", response.toString());
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						// A non-200 code closes the dialog, shows a toast and finishes the
						// activity. Code 200 maps the data into news and fills the screen.
						if (webResponse.getCode() == 200) {
							// The same JSON is parsed twice: first as WebResponse to read the
							// code, then as newResponse for the article data.
							responseJson = gson.fromJson(response.toString(),
									newResponse.class);
							news.setId(responseJson.getData().getId());
							news.setNewsId(responseJson.getData().getId());
							// Some flags get fixed values first and are overwritten further down
							// from the response, as collect and like status are.
							news.setCollectStatus(false);
							news.setCommentNum(responseJson.getData()
									.getComment_total());
							news.setInterestedStatus(true);
							news.setLikeStatus(true);
							news.setReadStatus(false);
							news.setNewsCategory(responseJson.getData()
									.getCategory_name());
							news.setNewsCategoryId(responseJson.getData()
									.getCategory_id());
							news.setTitle(responseJson.getData().getTitle());
							news.setPublishTime(responseJson.getData()
									.getCreate_time());
							news.setReadStatus(false);
							news.setSource(responseJson.getData()
									.getAuthor_name());
							news.setSummary(responseJson.getData().getContent());
							news.setIsLarge(false);
							news.setCollectStatus(responseJson.getData()
									.getIs_collect() == 1);
							news.setLikeStatus(responseJson.getData()
									.getIs_admire() == 1);
							List<String> url_list = new ArrayList<String>();
							// An article counts as large only with exactly one cover whose width
							// exceeds its height by at least 360. A cover of 800 by 400 gives 400
							// and is large; 600 by 400 gives 200 and is not.
							if (responseJson.getData().getCover().size() == 1
									&& responseJson.getData().getCover()
											.get(0).getWidth()
											- responseJson.getData().getCover()
													.get(0).getHeight() >= 360) {
								news.setIsLarge(true);
							}
							// Cover URLs are kept in order; the first one becomes the share image.
							for (int j = 0; j < responseJson.getData()
									.getCover().size(); j++) {
								url_list.add(responseJson.getData().getCover()
										.get(j).getImg_url());
							}
							news.setPicList(url_list);
							name_tv.setText("化工号/"
									+ responseJson.getData().getAuthor_name());
							// 显示标题
							item_title.setText(news.getTitle());
							title_txt.setText(responseJson.getData()
									.getAuthor_name());
							// 显示来源
							item_source.setText(news.getSource());
							// 显示HTML数据
							initWebView();
							// Both avatar views show the same author image.
							imageLoader.displayImage(responseJson.getData()
									.getAvatar(), iv_subscribe);
							imageLoader.displayImage(responseJson.getData()
									.getAvatar(), iv_titletop);
							// 设置评论数
							comment_count.setText(news.getCommentNum() + "评论");
							// Follow state comes from the ext section, where the string "1" means
							// followed; both labels are set together.
							if ("1".equals(responseJson.getExt().getIs_focus())) {
								dingyue_textview.setText("已关注");
								tv_source.setText("已关注");
							} else {
								dingyue_textview.setText("关注");
								tv_source.setText("关注");
							}

							// Repeats the ll_source follow toggle, but shows a toast instead of
							// opening login when no user is signed in.
							dingyue_textview
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (-1 == CINAPP.getInstance()
													.getUserId()) {
												Toast.makeText(
														ArtileActivity.this,
														"你还没有登录哦",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												AsyncHttpClient client = new AsyncHttpClient();
												RequestParams params = new RequestParams();
												params.put(
														"user_id",
														CINAPP.getInstance()
																.getUserId());
												params.put(
														"media_id",
														responseJson.getData()
																.getAuthor_id());
												client.post(
														"https://app.newsportal.example/index.php?s=/Api2/Media/focus",
														params,
														new JsonHttpResponseHandler() {
															public void onStart() {
																super.onStart();
															}

															public void onFinish() {
																super.onFinish();
															}

															public void onSuccess(
																	int statusCode,
																	org.apache.http.Header[] headers,
																	JSONObject response) {
																super.onSuccess(
																		statusCode,
																		headers,
																		response);
																Gson gson = new Gson();
																Log.i("info",
																		response.toString()
																				+ "========");
																WebResponse webResponse = gson
																		.fromJson(
																				response.toString(),
																				WebResponse.class);
																if (webResponse
																		.getCode() == 200) {
																	if ("已关注"
																			.equals(dingyue_textview
																					.getText()
																					.toString())) {
																		dingyue_textview
																				.setText("关注");
																		tv_source
																				.setText("关注");
																	} else {
																		dingyue_textview
																				.setText("已关注");
																		tv_source
																				.setText("已关注");
																	}
																	Toast.makeText(
																			ArtileActivity.this,
																			webResponse
																					.getMsg(),
																			Toast.LENGTH_LONG)
																			.show();
																} else {
																	Toast.makeText(
																			ArtileActivity.this,
																			webResponse
																					.getMsg(),
																			Toast.LENGTH_LONG)
																			.show();
																}
															}
														});
											}
										}
									});

							// The publish time arrives in seconds, so three zeros are appended
							// before parsing to get milliseconds: 1500000000 becomes
							// 1500000000000. A value that isn't a number throws
							// NumberFormatException here.
							publish_time
									.setText(df.format(Long.parseLong(news
											.getPublishTime() + "000")));
							// 设置收藏按钮状态
							if (news.getCollectStatus()) {
								iv_favirate
										.setImageResource(R.drawable.ic_favirate_ok);
							}
							// 设置点赞按钮状态
							if (news.getLikeStatus()) {
							}
							// 设置评论按钮状态
							if (news.getCommentNum() > 0) {
								// A count of zero hides the badge; any other count is shown as the
								// number.
								tv_comment.setVisibility(View.VISIBLE);
								tv_comment.setText("" + news.getCommentNum());
							} else {
								tv_comment.setVisibility(View.GONE);
							}
							// Comments are fetched only after the article succeeds, because the
							// request uses news.getId().
							getComments();
						} else {
							// The dialog is dismissed here and in both failure handlers. On
							// success it stays up until the WebView calls onPageFinished.
							customDialog.dismiss();
							Toast.makeText(ArtileActivity.this, "服务器正在维护中,请重试",
									Toast.LENGTH_SHORT).show();
							ArtileActivity.this.finish();
						}
					}

					// The two onFailure overloads cover text and JSON error bodies. Both close the
					// dialog and show a toast, but keep the activity open.
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						customDialog.dismiss();
						Toast.makeText(ArtileActivity.this, "服务器正在维护中,请稍等",
								Toast.LENGTH_SHORT).show();
					}

					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						customDialog.dismiss();
						Toast.makeText(ArtileActivity.this, "服务器正在维护中,请稍等",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		// Sets up the WebView, loads the article body wrapped by CommonUtils.getHtmlData, and
		// registers the image bridge and the client whose onPageFinished injects the image script.
		item_content.getSettings().setDefaultTextEncodingName("utf-8");
		// Text autosizing exists only from KitKat on; older versions get the normal layout
		// algorithm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			item_content.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			item_content.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}
		item_content.setVerticalScrollBarEnabled(false);
		item_content.setVerticalScrollbarOverlay(false);

		item_content.setHorizontalScrollBarEnabled(false);
		item_content.setHorizontalScrollbarOverlay(false);
		Log.e("aaa", CommonUtils.getHtmlData(news.getSummary()));
		// Loads the wrapped HTML as UTF-8 data, with a null base URL and a null history URL.
		item_content.loadDataWithBaseURL(null,
				CommonUtils.getHtmlData(news.getSummary()), "text/html",
				"UTF-8", null);
		// 给webview添加js接口
		item_content.getSettings().setJavaScriptEnabled(true);
		// The bridge is exposed to page scripts as window.imagelistner, and that name must match
		// the one in the script from addImageClickListner.
		item_content.addJavascriptInterface(new JavascriptInterface(
				ArtileActivity.this), "imagelistner");
		// MyWebViewClient reveals the title and comment areas and closes the loading dialog once
		// the page has finished.
		item_content.setWebViewClient(new MyWebViewClient());
	}

	// 此为js获得所有图片链接
	public void addImageClickListner() {
		// The script calls getimglist with each img src, so urls fills in page order. It also sets
		// every image's click to call openImage with that image's resolved src.
		item_content
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{    "
						+ "window.imagelistner.getimglist(objs[i].getAttribute('src')); "
						+ "     objs[i].onclick=function()      {          "
						+ "window.imagelistner.openImage(this.src);      }  }"
						+ "})()");
	}

	// 保存点赞状态
	public void praise(View v) {
		// Posts a like or unlike for the article. is_cancel is 0 while news is not liked and 1
		// once it is; on code 200 the local like flag is flipped, and no icon changes here.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("article_id", news.getId());
		params.put("is_admire", 1);
		params.put("is_cancel", news.getLikeStatus() == false ? 0 : 1);
		client.post("https://app.newsportal.example/index.php?s=/Api2/Article/createAdmire", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();
					}

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(ArtileActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG)
									.show();
							news.setLikeStatus(!news.getLikeStatus());
						} else {
							Toast.makeText(ArtileActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	// 点击评论在顶部与底部之间滚动
	public void comment(View v) {
		if (sv.getRefreshableView().getScrollY() == 0) {// 当前为顶部 -> 显示底部
			sv.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
		} else {// 当前不在顶部 -> 显示顶部
			sv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
		}
	}

	// 收藏
	public void favirate(View v) {
		// Sends is_collect 1 to collect when the article is not yet collected, and 0 to uncollect.
		// On code 200 the local flag and the icon flip together, so they match the request that
		// was sent.
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("article_id", news.getId());
			params.put("is_collect", news.getCollectStatus() == false ? 1 : 0);
			client.post("https://app.newsportal.example/index.php?s=/Api2/Article/collect", params,
					new JsonHttpResponseHandler() {
						public void onStart() {
							super.onStart();
						}

						public void onFinish() {
							super.onFinish();
						}

						public void onSuccess(int statusCode,
								org.apache.http.Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							WebResponse webResponse = gson.fromJson(
									response.toString(), WebResponse.class);
							if (webResponse.getCode() == 200) {
								Toast.makeText(ArtileActivity.this,
										webResponse.getMsg(), Toast.LENGTH_LONG)
										.show();
								if (news.getCollectStatus()) {
									news.setCollectStatus(false);
									iv_favirate
											.setImageResource(R.drawable.ic_favirate);
								} else {
									news.setCollectStatus(true);
									iv_favirate
											.setImageResource(R.drawable.ic_favirate_ok);
								}
							} else {
								Toast.makeText(ArtileActivity.this,
										webResponse.getMsg(), Toast.LENGTH_LONG)
										.show();
							}
						}
					});
		}
	}

	// 分享
	public void share(View v) {
		// Opens the share board for four platforms. shareBoardlistener handles the tap and builds
		// the share for the chosen platform.
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {

			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, };

			new ShareAction(ArtileActivity.this).setDisplayList(displaylist)
					.setListenerList(umShareListener)
					.setShareboardclickCallback(shareBoardlistener)
					.withText(news.getTitle()).withTitle("行业资讯")
					.withTargetUrl("https://app.newsportal.example/index.php?s=/index/detail/is_mobile/1/article_id/"
							+ news.getId() + ".html")
					.withMedia(news.getPicList().isEmpty() ? new UMImage(this,
							BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							: new UMImage(this, news.getPicList().get(0)))
					.open();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so its platform callbacks can run. The login request
		// 1004 gets no handling of its own here.
		CINAPP.getUMShareAPI().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Second follow label; every follow handler keeps it in the same state as dingyue_textview.
	 */
	private TextView tv_source;

	// 获取评论列表
	private void getComments() {
		// Requests one page of comments (currentPage, pageSize) for news.getId() and appends the
		// rows to list. A caller that wants a fresh list resets currentPage to 1 and clears list
		// first, as deleteComment and commentComment do.
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("article_id", news.getId());
		sendparams.put("page", currentPage);
		sendparams.put("page_size", pageSize);

		sendclient.get("https://app.newsportal.example/index.php?s=/Api2/Article/commentList", sendparams,
				new JsonHttpResponseHandler() {
					// Both failure overloads only end the pull-to-refresh spinner and leave list
					// as it was.
					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						sv.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						sv.onRefreshComplete();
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
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("getComments", response.toString());
						Gson gson = new Gson();
						Response commentResponse = gson.fromJson(
								response.toString(), Response.class);
						if (commentResponse.getCode() == 200) {
							// Rows are appended, not replaced. An empty page adds nothing, and the
							// empty-state text shows only when list is still empty overall, as on
							// page 1 of an article with no comments.
							list.addAll(commentResponse.getData());
							if (list.size() == 0) {
								lv_comment.setVisibility(View.GONE);
								tv_addcomment.setVisibility(View.VISIBLE);
							} else {
								lv_comment.setVisibility(View.VISIBLE);
								tv_addcomment.setVisibility(View.GONE);
							}
						}
						// The adapter is notified and the spinner ended even when the code is not
						// 200.
						commentAdapter.notifyDataSetChanged();
						// Always-scroll transcript mode scrolls the list to its last rows each
						// time the data changes.
						lv_comment.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						sv.onRefreshComplete();
					}
				});
	}

	public void praiseComment(int comment_id, final int is_cancel,
			final ImageView iv_like_comment, final int position) {
		// Likes or unlikes one comment: is_cancel 0 means like and 1 means unlike, matching the
		// row's is_admire as CommentAdapter reads it. position must still index the same row in
		// list when the response arrives.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("article_id", news.getId());
		params.put("comment_id", comment_id);
		params.put("is_admire", 1);
		params.put("is_cancel", is_cancel);
		client.post("https://app.newsportal.example/index.php?s=/Api2/Article/createAdmire", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					public void onFinish() {
						super.onFinish();
					}

					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(ArtileActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG)
									.show();
							// Updates the row locally instead of reloading. is_cancel 0 sets
							// is_admire to 1 and adds one like; is_cancel 1 on a row with 5 likes
							// gives is_admire 0 and 4 likes.
							list.get(position).setIs_admire(is_cancel == 0 ? 1 : 0);
							list.get(position).setAdmire_count(
									list.get(position).getAdmire_count() + (is_cancel == 0 ? 1 : -1));
							commentAdapter.notifyDataSetChanged();
							// Re-enabled only on code 200; the click handler disabled it before
							// sending.
							iv_like_comment.setEnabled(true);
						} else {
							Toast.makeText(ArtileActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	public void deleteComment(int comment_id) {
		// Posts to the doComment endpoint with the comment id. On code 200 it restarts from page 1
		// with an empty list, so the removed row disappears.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("comment_id", comment_id);
		client.post("https://app.newsportal.example/index.php?s=/Api2/Article/doComment", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			}

			public void onFinish() {
				super.onFinish();
			}

			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				WebResponse webResponse = gson.fromJson(response.toString(),
						WebResponse.class);
				if (webResponse.getCode() == 200) {
					Toast.makeText(ArtileActivity.this, webResponse.getMsg(),
							Toast.LENGTH_LONG).show();
					// 从第一页重新加载评论
					currentPage = 1;
					list.clear();
					commentAdapter.notifyDataSetChanged();
					getComments();
				} else {
					Toast.makeText(ArtileActivity.this, webResponse.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void commentComment(int comment_id, String comment, int flag) {
		// An empty text shows a toast and sends nothing.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(ArtileActivity.this, "请填写评论内容！", Toast.LENGTH_LONG)
					.show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("article_id", news.getId());
			// flag 0 adds comment_id, which makes the post a reply to that comment. Any other
			// flag, such as -1 from the add buttons, posts a top-level comment.
			if (flag == 0) {
				params.put("comment_id", comment_id);
			}
			params.put("comment", comment);
			client.post("https://app.newsportal.example/index.php?s=/Api2/Article/comment", params, new JsonHttpResponseHandler() {
				public void onStart() {
					super.onStart();
				}

				public void onFinish() {
					super.onFinish();
				}

				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					WebResponse webResponse = gson.fromJson(response.toString(),
							WebResponse.class);
					if (webResponse.getCode() == 200) {
						Toast.makeText(ArtileActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ArtileActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
					}

					// Whatever the code, the popup closes, the keyboard hides and the comments
					// reload from page 1.
					popWindow.dismiss();
					// 键盘收起
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								sv.getApplicationWindowToken(), 0);
					}
					// 从第一页重新加载评论
					currentPage = 1;
					list.clear();
					commentAdapter.notifyDataSetChanged();
					getComments();
				}
			});
		}

	}

	/**
	 * 评论内容适配器类
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the comment ids from the server.
			return list.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder stored as the view's tag. Every field and listener is bound again
			// on each call, so a recycled row never keeps another comment's text or click target.
			final CommentItem item;
			if (convertView == null) {
				item = new CommentItem();
				convertView = getLayoutInflater().inflate(R.layout.item_comment,
						null);
				item.icon = (RoundImageView) convertView
						.findViewById(R.id.icon_comment);
				item.pusername = (TextView) convertView
						.findViewById(R.id.puser_comment);
				item.time = (TextView) convertView.findViewById(R.id.time_comment);
				item.content = (TextView) convertView
						.findViewById(R.id.content_comment);
				item.likecount = (TextView) convertView
						.findViewById(R.id.like_comment);
				item.commentcount = (TextView) convertView
						.findViewById(R.id.comment_count);
				item.iv_like_comment = (ImageView) convertView
						.findViewById(R.id.iv_like_comment);
				item.comment = (ImageView) convertView
						.findViewById(R.id.comment_comment);
				item.delete_comment = (ImageView) convertView
						.findViewById(R.id.delete_comment);
				item.tv_del_comment = (TextView) convertView
						.findViewById(R.id.tv_del_comment);
				convertView.setTag(item);
			} else {
				item = (CommentItem) convertView.getTag();
			}

			item.pusername.setText(list.get(position).getUsername());
			// Comment times are in seconds too, so three zeros are appended before formatting.
			item.time.setText(df.format(Long.parseLong(list.get(position)
					.getCreate_time() + "000")));
			item.content.setText(list.get(position).getComment());
			item.likecount.setText(list.get(position).getAdmire_count() + "");
			// The reply count view is always blank.
			item.commentcount.setText("");

			imageLoader.displayImage(list.get(position).getUseravatar(),
					item.icon);
			// is_admire 0 shows the plain praise icon; any other value shows the filled one.
			if (list.get(position).getIs_admire() == 0) {
				item.iv_like_comment.setImageResource(R.drawable.ic_praise);
			} else {
				item.iv_like_comment.setImageResource(R.drawable.ic_praise_ok);
			}
			// The delete text shows only on rows whose user id equals the current user's.
			// delete_comment is bound but never shown or wired in this file.
			if (list.get(position).getUser_id() == CINAPP.getInstance()
					.getUserId()) {
				item.tv_del_comment.setVisibility(View.VISIBLE);
			} else {
				item.tv_del_comment.setVisibility(View.GONE);
			}
			item.iv_like_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button stays disabled until a successful response enables it again, so
					// quick repeat taps send one request. is_cancel is 0 when the row is not yet
					// liked.
					item.iv_like_comment.setEnabled(false);
					praiseComment(
							list.get(position).getId(),
							list.get(position).getIs_admire() == 0 ? 0 : 1,
							item.iv_like_comment, position);
				}
			});
			item.comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the target comment id before opening the popup in reply mode (flag
					// 0).
					currCommnetid = list.get(position).getId();
					showCommentDialog(0);
				}
			});

			item.tv_del_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteComment(list.get(position).getId());
				}
			});
			return convertView;
		}
	}

	/**
	 * 评论项视图
	 */
	class CommentItem {
		/**
		 * Row view holder, built once for each inflated row and kept in its tag.
		 */
		RoundImageView icon;
		TextView content;
		TextView pusername;
		TextView time;
		TextView likecount;
		TextView commentcount;
		ImageView iv_like_comment;// 点赞
		ImageView comment;// 评论

		ImageView delete_comment;
		TextView tv_del_comment;
	}

	/**
	 * 显示评论对话框
	 */
	private void showCommentDialog(final int flag) {
		// Records the mode for the shared OK listener: 0 replies to currCommnetid, and -1 posts to
		// the article.
		commentFlag = flag;
		// The popup, its EditText and its OK button are made once and reused, so text left in
		// et_comment is still there the next time.
		if (popWindow == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_comment, null);
			et_comment = (EditText) view.findViewById(R.id.et_e_c_name);
			btnOk = (Button) view.findViewById(R.id.dialog_save);
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String cName = et_comment.getText().toString();
					// commentComment checks the text. The popup closes right away even when the
					// text was empty.
					commentComment(currCommnetid, cName, commentFlag);
					popWindow.dismiss();
				}
			});
			// 创建PopupWindow对象
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
		// 软键盘弹出时调整窗口大小
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 显示在屏幕底部
		popWindow.showAtLocation((View) findViewById(R.id.mainLayout),
				Gravity.BOTTOM, 0, 0);

		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		// The interceptor returns false, so touches reach the popup as normal.
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 弹出软键盘
		popupInputMethodWindow();
	}

	/**
	 * Main-thread handler that posts the keyboard toggle after the popup is shown.
	 */
	Handler handler = new Handler();

	/**
	 * 弹出软键盘
	 */
	private void popupInputMethodWindow() {
		// A zero delay still runs the toggle as a later message, after the show call has returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) et_comment
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state rather than forcing it open.
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 0);
	}

	/**
	 * 显示评论对话框
	 */
	private void showCommentDialog2(final int flag) {
		// 实例化评论弹出框
		menuWindow = new CommentPopWindow(this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the text from the CommentPopWindow's field and posts it with the flag
				// given when the window opened.
				String cName = menuWindow.getComment().getText().toString();
				commentComment(currCommnetid, cName, flag);
				menuWindow.dismiss();
			}
		});
		// 显示窗口
		menuWindow.showAtLocation((View) findViewById(R.id.mainLayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// A Timer runs the keyboard request 100 ms later on its own thread, after the window has
		// been shown.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) menuWindow
						.getComment().getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(menuWindow.getComment(), 0);
			}
		}, 100);
	}

	private void showCommentDialog1(final int flag) {
		// Builds the compose UI as a bottom AlertDialog instead. Each call inflates a fresh
		// layout, so no text carries over.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(
				ArtileActivity.this).inflate(R.layout.dialog_comment, null);
		// 创建AlertDialog对象
		dialog = new AlertDialog.Builder(ArtileActivity.this).create();
		// 添加view到AlertDialog中
		dialog.setView(layout);

		final EditText et_e_c_name = (EditText) layout
				.findViewById(R.id.et_e_c_name);
		// 设置获取焦点
		et_e_c_name.setFocusable(true);
		et_e_c_name.setFocusableInTouchMode(true);
		// Focus is requested so the delayed showSoftInput call has a focused target.
		et_e_c_name.requestFocus();

		Button btnOK = (Button) layout.findViewById(R.id.dialog_save);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cName = et_e_c_name.getText().toString();
				commentComment(currCommnetid, cName, flag);
				dialog.dismiss();
			}
		});
		// 设置 布局位置
		dialog.getWindow().setAttributes(
				new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_e_c_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_e_c_name, 0);
			}
		}, 100);
	}

	/**
	 * Keeps the default URL handling; the screen logic runs in onPageFinished.
	 */
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Reveals the comment and title areas, injects the image script and closes the loading
		 * dialog. The script needs the loaded document, which is why it waits for this callback.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			ll_comment.setVisibility(View.VISIBLE);
			ll_title.setVisibility(View.VISIBLE);
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
			customDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Bridge object that page script calls as imagelistner. Its methods are called on a WebView
	 * thread, not the main thread.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void getimglist(String url) {
			// Removes _thumb from the URL, so a/b_thumb.jpg is stored as a/b.jpg, the same form
			// openImage compares against.
			String bigurl = url.replace("_thumb", "");
			urls.add(bigurl);
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			// Finds the first stored URL equal to the tapped one after the same _thumb removal and
			// opens the pager at that index. If none matches, nothing opens.
			for (int i = 0; i < urls.size(); i++) {
				if (urls.get(i).equals(img.replace("_thumb", ""))) {
					Intent intent = new Intent(ArtileActivity.this,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls", urls);
					intent.putExtra("image_index", i);
					context.startActivity(intent);
					break;
				}
			}
		}

	}

	/**
	 * Shows or hides the header bar by the touched view's scroll offset, with 200 as the
	 * threshold. Returning false lets the view handle the event as well.
	 */
	private class TouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:

				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = sv.getChildAt(0)
						.getMeasuredHeight();

				// An offset of 250 shows the header and 150 hides it.
				if (scrollY > 200) {
					ll_titletop.setVisibility(View.VISIBLE);
				} else {
					ll_titletop.setVisibility(View.GONE);
				}
				// The bottom is reached when offset plus visible height equals the child's
				// measured height; this branch only logs.
				if ((scrollY + height) == scrollViewMeasuredHeight) {
					System.out.println("滑动到了底部 scrollY=" + scrollY);
					System.out.println("滑动到了底部 height=" + height);
					System.out.println("滑动到了底部 scrollViewMeasuredHeight="
							+ scrollViewMeasuredHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
				int scro = view.getScrollY();
				if (scro < 200) {
					ll_titletop.setVisibility(View.GONE);
				} else {
					ll_titletop.setVisibility(View.VISIBLE);
				}
				break;
			// On cancel the header is animated instead of toggled: the end animation plays below
			// 200, the exit animation otherwise.
			case MotionEvent.ACTION_CANCEL:
				int scroY = view.getScrollY();
				if (scroY < 200) {
					endAnim();
				} else {
					startAnim();
				}
				break;

			default:
				break;
			}
			return false;
		}

	}

	/**
	 * Holds the animation most recently loaded by startAnim or endAnim.
	 */
	Animation animFadein;

	/**
	 * Loads the titleexit animation and plays it on the header bar without changing its
	 * visibility.
	 */
	public void startAnim() {
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.titleexit);
		ll_titletop.startAnimation(animFadein);
	}

	public void endAnim() {
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.titleeend);
		ll_titletop.startAnimation(animFadein);
	}

	/**
	 * Reports the share outcome in toasts; the error and cancel messages include the platform
	 * name.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ArtileActivity.this, " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ArtileActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ArtileActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Builds the share for the tapped platform. WEIXIN_CIRCLE gets the article title as its title
	 * and other platforms a fixed one; the text, target URL and image follow the same rules as
	 * share().
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform,
				com.umeng.socialize.bean.SHARE_MEDIA share_media) {
			String title = "行业资讯";
			if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
				title = news.getTitle();
			}
			new ShareAction(ArtileActivity.this)
					.setPlatform(share_media)
					.setCallback(umShareListener)
					.withText(news.getTitle())
					.withTitle(title)
					.withTargetUrl(
							"https://app.newsportal.example/index.php?s=/index/detail/is_mobile/1/article_id/"
									+ news.getId() + ".html")
					.withMedia(news.getPicList().isEmpty() ? new UMImage(ArtileActivity.this,
							BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							: new UMImage(ArtileActivity.this, news.getPicList()
							.get(0))).share();
		}
	};

	/**
	 * Opens the author's media list with the author id and the follow state: 1 when the label
	 * shows followed, otherwise 0. Does nothing until article data has loaded.
	 */
	public void getintent() {
		if (responseJson.getData() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(ArtileActivity.this, DingYueListActivity.class);
		intent.putExtra("media_id", responseJson.getData().getAuthor_id());
		intent.putExtra("isFocus",
				"已关注".equals(dingyue_textview.getText().toString()) ? 1 : 0);
		startActivity(intent);

	}

	/**
	 * Opens the login screen with request code 1004.
	 */
	private void geintent() {
		Intent intent = new Intent(ArtileActivity.this, LoginActivity.class);
		startActivityForResult(intent, 1004);
	}

	/**
	 * Makes a new loading dialog on each call and shows it; tapping outside does not close it.
	 */
	public void openLoading() {
		customDialog = new CustomDialog(this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();

	}

}
