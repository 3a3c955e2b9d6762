/*
 * Shows one topic, chosen by the "tid" intent extra: a header loaded from the topicInfo endpoint,
 * a follow button, and two tabs whose labels are kept in step across two tab rows. The posts tab
 * pages through the postList endpoint into list and moves pinned posts into topList for their own
 * list. The other tab shows url plus tid in a WebView whose page can open posts through a
 * JavaScript bridge. Pull-to-refresh, tab clicks and results from child screens all share the page
 * counters, the articletype flag and the single customDialog field. openLoading must set
 * customDialog before any response handler or page-finished callback dismisses it.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.GetTopicArticleList;
import com.ixvitec.cin.gson.article.Response;
import com.ixvitec.cin.gson.post.Cover;
import com.ixvitec.cin.gson.post.Data;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.gson.topic.ResponseObject;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.TouchWebView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TopicActivity extends BaseActivity implements OnClickListener {
	private ImageView img_seek;
	private LinearLayout	rl_wrapweb;
	private DisplayImageOptions options;
	private ListView	post;
	private PostAdapter	mAdapter;
	private ListView	lv_post;
	private PostAdapter1	topAdapter;
	private CustomDialog	customDialog;
	/**
	 * Non-pinned posts in server order, collected across pages and emptied when page 1 arrives;
	 * PostAdapter reads it directly.
	 */
	private List<Data>	list	= new ArrayList<Data>();
	/**
	 * Next postList page to request; getData advances it after a page, and reloads reset it to 1.
	 */
	private int	page	= 1;
	private ImageView	topicicon;
	private TextView	topictitle;
	private TextView	topicfocusnum;
	private TextView	topicpostnum;
	/**
	 * Point change reported by a child screen; a non-zero value is shown in the popup.
	 */
	private int	num;
	/**
	 * Set from the child's "type" extra; only 1 triggers a reload.
	 */
	private int	resultType;
	private Button	btn_focus;
	private TextView	topic_detail;
	/**
	 * Counts WebView loads started by initData or a tab click; while it is 0, choosing the web tab
	 * loads the page and shows the dialog, and afterwards the tab only switches views.
	 */
	private int	webLoads;
	private PullToRefreshScrollView	sv;
	/**
	 * Next page for getEssayData, reset to 1 together with page on reloads.
	 */
	private int	articlePage	= 1;
	/**
	 * Formats millisecond timestamps; the adapters build them by appending "000" to second-based
	 * utime values.
	 */
	final SimpleDateFormat	df	= new SimpleDateFormat("MM-dd HH:mm");
	private TouchWebView	webview;
	/**
	 * Pinned posts (is_top 1) taken out of list by getData and shown by PostAdapter1 in the post
	 * ListView.
	 */
	private List<Data>	topList	= new ArrayList<Data>();
	private ListView	lv_post_essay;
	/**
	 * 0 when the user does not follow the topic; getFocusTopic refreshes it from the server, and
	 * focus uses it to choose the request value.
	 */
	int	isFocus	= 0;
	/**
	 * Articles from getEssayData, shown by PostArticleAdapter; only onActivityResult clears it.
	 */
	private List<GetTopicArticleList.Data>	articleList	= new ArrayList<GetTopicArticleList.Data>();
	/**
	 * Topic id from the intent, 0 when absent; every request sends it, and it is appended to url.
	 */
	int	tid;
	private RelativeLayout	rl_topic;
	private PostArticleAdapter	postArticleAdapter;
	/**
	 * Base of the web tab page, with tid appended as the last path segment; isTopicHost compares
	 * link hosts with this URL's host.
	 */
	private String	url	= "https://app.forum.example/index.php/Api2/topic/postList/display/1/topic_type/1/tid/";
	private LinearLayout	ll_topictype_top;
	private LinearLayout	ll_topictype;
	private LinearLayout	ll_exchange;
	private TextView	tv_exchange_wire;
	private TextView	tv_essay_wire;
	private TextView	tv_exchange;
	private TextView	tv_essay;
	private LinearLayout	ll_essay;
	private LinearLayout	ll_exchange2;
	private LinearLayout	ll_essay2;
	private TextView	tv_exchange_wire2;
	private TextView	tv_essay_wire2;
	private TextView	tv_exchange2;
	private TextView	tv_essay2;
	// resultType 为1时刷新
	// articletype 0交换1文章
	private int	articletype;
	/**
	 * Intent extra; 1 opens the screen on the web tab instead of the posts tab.
	 */
	private int	type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		// Missing extras default to 0, so no tid means topic 0 and no isFocus means not followed.
		tid = getIntent().getIntExtra("tid", 0);
		isFocus = getIntent().getIntExtra("isFocus", 0);
		type = getIntent().getIntExtra("type", 0);
		// getData runs before initView and openLoading. Its handler reads sv, the adapters and
		// customDialog only when the response arrives, so all of them must be assigned by then.
		getData();
		initView();
		openLoading();
		// page is already 1 here; getData's onSuccess reads it again when the response comes, so
		// the first page still clears both lists.
		page = 1;
		articlePage = 1;

	}

	/**
	 * No extra state is saved; on re-creation onCreate reads the extras again and fetches
	 * everything anew.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the header views, sets up pull-to-refresh and the three adapters, then configures the
	 * WebView, applies the starting tab and requests the header.
	 */
	private void initView() {
		options = Options.getListOptions();
		btn_focus = (Button) findViewById(R.id.btn_focus);
		// The button shows the follow state from the extra until getFocusTopic replaces it with
		// the server's value.
		if (isFocus == 0) {
			btn_focus.setBackground(getResources().getDrawable(R.drawable.wgx));
		} else {
			btn_focus.setBackground(getResources().getDrawable(R.drawable.gx));
		}
		img_seek = (ImageView) findViewById(R.id.img_seek);
		img_seek.setOnClickListener(this);
		topicicon = (ImageView) findViewById(R.id.topic_icon);
		topictitle = (TextView) findViewById(R.id.topic_title);
		topicfocusnum = (TextView) findViewById(R.id.topic_focusnum);
		topicpostnum = (TextView) findViewById(R.id.topic_postnum);
		topic_detail = (TextView) findViewById(R.id.topic_detail);
		rl_topic = (RelativeLayout) findViewById(R.id.topic);
		rl_topic.setOnClickListener(this);
		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		// BOTH allows pull-down and pull-up. Every path must end in onRefreshComplete, directly or
		// through a callback, or the refresh indicator stays visible.
		sv.setMode(Mode.BOTH);
		sv.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// On the posts tab a pull-down starts again from page 1; getData clears both lists
				// when that page arrives, so pinned posts are not duplicated and a failed reload
				// keeps the posts. On the web tab it reloads the page instead.
				if (articletype == 0) {
					page = 1;
					getData();
				} else {
					articlePage = 1;
					webview.loadUrl(url + tid);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// On the posts tab a pull-up fetches the next page without resetting; the web tab
				// has no paging, so its refresh ends at once.
				if (articletype == 0) {
					getData();
				} else {
					sv.onRefreshComplete();
				}
			}
		});
		post = (ListView) findViewById(R.id.post);
		topAdapter = new PostAdapter1();
		post.setAdapter(topAdapter);
		lv_post = (ListView) findViewById(R.id.lv_post);
		mAdapter = new PostAdapter();
		lv_post.setAdapter(mAdapter);
		lv_post_essay = (ListView) findViewById(R.id.lv_post_essay);
		postArticleAdapter = new PostArticleAdapter();
		lv_post_essay.setAdapter(postArticleAdapter);
		rl_wrapweb = (LinearLayout) findViewById(R.id.rl_wrapweb);
		webview = (TouchWebView) findViewById(R.id.webview);
		// The settings, bridge and client are installed before initData, because initData may load
		// the page straight away when type is 1.
		initWebiew();
		initData();
		getFocusTopic();
	}

	/**
	 * Binds both copies of the tab row. When type is 1 it starts on the web tab, and the load is
	 * counted in webLoads so a later tab click does not load the page again.
	 */
	private void initData() {
		ll_topictype_top = (LinearLayout) findViewById(R.id.ll_topictype_top);
		ll_topictype = (LinearLayout) findViewById(R.id.ll_topictype);
		ll_exchange = (LinearLayout) findViewById(R.id.ll_exchange);
		ll_exchange.setOnClickListener(this);
		ll_exchange2 = (LinearLayout) findViewById(R.id.ll_exchange2);
		ll_exchange2.setOnClickListener(this);
		ll_essay = (LinearLayout) findViewById(R.id.ll_essay);
		ll_essay.setOnClickListener(this);
		ll_essay2 = (LinearLayout) findViewById(R.id.ll_essay2);
		ll_essay2.setOnClickListener(this);
		tv_exchange = (TextView) findViewById(R.id.tv_exchange);
		tv_exchange2 = (TextView) findViewById(R.id.tv_exchange2);
		tv_exchange_wire = (TextView) findViewById(R.id.tv_exchange_wire);
		tv_exchange_wire2 = (TextView) findViewById(R.id.tv_exchange_wire2);
		tv_essay = (TextView) findViewById(R.id.tv_essay);
		tv_essay2 = (TextView) findViewById(R.id.tv_essay2);
		tv_essay_wire = (TextView) findViewById(R.id.tv_essay_wire);
		tv_essay_wire2 = (TextView) findViewById(R.id.tv_essay_wire2);
		if (type == 1) {
			webview.loadUrl(url + tid);
			webLoads++;
			returnBackground(1);
			post.setVisibility(View.GONE);
			lv_post.setVisibility(View.GONE);
			lv_post_essay.setVisibility(View.GONE);
			rl_wrapweb.setVisibility(View.VISIBLE);
			articletype = 1;

		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebiew() {
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Page scripts call topic_article.article_info(id) to open a post; the result returns to
		// onActivityResult with request code 1001, as it does for a list click.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void article_info(int id) {
				Intent intent = new Intent();
				intent.setClass(TopicActivity.this, PostInfoActivity.class);
				intent.putExtra("post", id);
				startActivityForResult(intent, 1001);
			}
		}, "topic_article");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The url parameter shadows the field, but isTopicHost reads the field, so links
				// are judged against the base page's host. Links on that host load in place, and
				// others go to an external app through ACTION_VIEW. Returning true means the
				// WebView never follows a link on its own.
				if (isTopicHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// no application can handle this link
					}
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				customDialog.dismiss();
				sv.onRefreshComplete();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webview.loadUrl("");
			}
		});
	}

	private boolean isTopicHost(String target) {
		if (target == null) {
			return false;
		}
		Uri base = Uri.parse(url);
		Uri uri = Uri.parse(target);
		String scheme = uri.getScheme();
		return base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	public void onClick(View v) {
		// The two exchange ids share one behaviour and so do the two essay ids, one id for each
		// tab row; returnBackground highlights both rows together.
		switch (v.getId()) {
			case R.id.img_seek:
				Intent intent = new Intent();
				intent.setClass(this, SeekCardActivity.class);
				// SeekCardActivity and PostActivity2 get tid as a String, while TopicInfoActivity
				// gets it as an int. Each receiver must read the matching type.
				intent.putExtra("tid", tid + "");
				startActivity(intent);
				break;
			case R.id.ll_exchange:
				returnBackground(0);
				// The posts tab shows the pinned list and the post list; the article list stays
				// hidden.
				post.setVisibility(View.VISIBLE);
				lv_post.setVisibility(View.VISIBLE);
				lv_post_essay.setVisibility(View.GONE);
				rl_wrapweb.setVisibility(View.GONE);
				articletype = 0;
				break;
			case R.id.ll_essay:
				// The page loads only on the first visit; later visits just switch views, and
				// reloading is left to pull-down.
				if (webLoads == 0) {
					openLoading();
					webview.loadUrl(url + tid);
					webLoads++;
				}
				returnBackground(1);
				post.setVisibility(View.GONE);
				lv_post.setVisibility(View.GONE);
				lv_post_essay.setVisibility(View.GONE);
				rl_wrapweb.setVisibility(View.VISIBLE);
				articletype = 1;
				break;
			case R.id.topic:
				// Tapping the header opens the topic's detail screen.
				Intent intent2 = new Intent();
				intent2.setClass(this, TopicInfoActivity.class);
				intent2.putExtra("tid", tid);
				startActivity(intent2);
				break;
			case R.id.ll_exchange2:
				returnBackground(0);
				post.setVisibility(View.VISIBLE);
				lv_post.setVisibility(View.VISIBLE);
				lv_post_essay.setVisibility(View.GONE);
				rl_wrapweb.setVisibility(View.GONE);
				articletype = 0;
				break;
			case R.id.ll_essay2:
				if (webLoads == 0) {
					openLoading();
					webview.loadUrl(url + tid);
					webLoads++;
				}
				returnBackground(1);
				post.setVisibility(View.GONE);
				lv_post.setVisibility(View.GONE);
				lv_post_essay.setVisibility(View.GONE);
				rl_wrapweb.setVisibility(View.VISIBLE);
				articletype = 1;
				break;
		}
	}

	public void jumpPost(View v) {
		// Opens the post editor only for a logged-in user (getUserId not -1). Request code 1000
		// makes onActivityResult reload when the editor returns type 1.
		if (CINAPP.getInstance().getUserId() != -1) {
			Intent intent = new Intent();
			intent.setClass(this, PostActivity2.class);
			intent.putExtra("tid", tid + "");
			startActivityForResult(intent, 1000);
		} else {
			geintent();
		}
	}
	public void jumpPostEssay(View v) {
		// Uses the same login check and request code as jumpPost, but the essay editor gets no tid
		// extra.
		if (CINAPP.getInstance().getUserId() != -1) {
			Intent intent = new Intent();
			intent.setClass(this, PostEssayActivity.class);
			startActivityForResult(intent, 1000);
		} else {
			geintent();
		}
	}

	private void geintent() {
		// Login uses request code 1004, which onActivityResult does not handle, so nothing reloads
		// after a login.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1004);
	}

	@SuppressWarnings("deprecation")
	private void getFocusTopic() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("id", tid);
		sendclient.get("https://app.forum.example/index.php?s=/Api2/Topic/topicInfo ", sendparams, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				ResponseObject responseJson = gson.fromJson(response.toString(), ResponseObject.class);
				if (responseJson.getCode() == 200) {
					if (responseJson.getData().getIs_focus() == 0) {
						btn_focus.setBackground(getResources().getDrawable(R.drawable.wgx));
					} else {
						btn_focus.setBackground(getResources().getDrawable(R.drawable.gx));
					}
					isFocus = responseJson.getData().getIs_focus();
					ImageLoader.getInstance().displayImage(responseJson.getData().getLogo(), topicicon, options);
					topictitle.setText(responseJson.getData().getTitle());
					// The follower and post counts get fixed Chinese suffixes.
					topicfocusnum.setText(responseJson.getData().getFocus_count() + "人已关注");
					topicpostnum.setText(responseJson.getData().getPost_count() + "条帖子");
					topic_detail.setText("话题介绍 >");
				}
			}
		});
	}

	/**
	 * Requests one page of ten articles (topic_type 1) at articlePage and appends them to
	 * articleList. Only code 200 changes the list or ends the refresh.
	 */
	public void getEssayData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", CINAPP.getInstance().getUserId());
		params.put("tid", tid);
		params.put("page", articlePage);
		params.put("page_size", 10);
		params.put("topic_type", 1);
		Log.e("aaa", "uid" + CINAPP.getInstance().getUserId() + "tid" + tid);
		client.get("https://app.forum.example/index.php?s=/Api2/Topic/postList", params, new JsonHttpResponseHandler() {

			@SuppressWarnings("deprecation")
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				// The body is parsed once to read the code and again as the article list type.
				com.ixvitec.cin.gson.article.Response responseJson = gson.fromJson(response.toString(), Response.class);
				if (responseJson.getCode() == 200) {
					GetTopicArticleList getTopicArticleList = gson.fromJson(response.toString(), GetTopicArticleList.class);
					articleList.addAll(getTopicArticleList.getData());
					// Like getData, this tests the accumulated articleList, so articlePage keeps advancing
					// once any article has arrived.
					if (articleList.size() != 0) {
						articlePage++;
					}
					postArticleAdapter.notifyDataSetChanged();
					sv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Requests ten posts at page for the current user and topic. On success the code is parsed
	 * first and then the post list. Either kind of failure ends the refresh, closes the dialog and
	 * shows a maintenance toast.
	 */
	public void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("tid", tid);
		params.put("page", page);
		params.put("page_size", 10);
		client.get("https://app.forum.example/index.php?s=/Api2/Topic/postList", params, new JsonHttpResponseHandler() {

			@SuppressWarnings("deprecation")
			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// One overload handles a non-JSON error body and the other a JSON one; both have to
			// end the refresh and close the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				sv.onRefreshComplete();
				customDialog.dismiss();
				Toast.makeText(TopicActivity.this, "服务器正在维护中,请稍等", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				sv.onRefreshComplete();
				customDialog.dismiss();
				Toast.makeText(TopicActivity.this, "服务器正在维护中,请稍等", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("topicpostlist", response.toString());
				Gson gson = new Gson();
				Response responseJson = gson.fromJson(response.toString(), Response.class);
				if (responseJson.getCode() == 200) {
					com.ixvitec.cin.gson.post.Response postResponse = gson.fromJson(response.toString(), com.ixvitec.cin.gson.post.Response.class);
					if (postResponse.getCode() == 200) {
						if (page == 1) {
							topList.clear();
							list.clear();
						}
						list.addAll(postResponse.getData());
						// Because list holds every page, page still advances after an empty page
						// as long as earlier posts remain. For example, with 12 posts kept, an
						// empty page 3 moves page to 4. If every post so far is pinned, list is
						// empty and page does not move.
						if (list.size() != 0) {
							page++;
							// pinned posts move from list to topList
							for (int i = 0; i < list.size(); i++) {
								Data data = list.get(i);
								if (data.getIs_top() == 1) {
									topList.add(data);
									list.remove(data);
									// Stepping i back after a removal re-checks the slot the next
									// post moved into. For list [A pinned, B, C pinned]: A moves
									// and i returns to 0, B stays, and C moves at i 1, leaving
									// topList [A, C] and list [B]. Posts pinned on earlier pages
									// were already moved, so only new ones move.
									i--;
								}
							}
						}
					}
					// The adapters are updated only when the first parse reports code 200; another
					// code is shown with its message.
					topAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
				} else {
					// Any other code shows the msg field from the same body.
					Toast.makeText(TopicActivity.this, gson.fromJson(response.toString(), WebResponse.class).getMsg(), Toast.LENGTH_LONG).show();
				}
				// This runs on every success, so the dialog closes and the refresh ends even when
				// the code is not 200.
				sv.onRefreshComplete();
				customDialog.dismiss();
			}
		});
	}

	/**
	 * Builds one pinned-post row by hand: a disabled badge button labelled 置顶, with the title
	 * placed to its right through a RIGHT_OF rule anchored on the badge's id. A click passes the
	 * whole Data object as "post", while the adapters pass only the id.
	 */
	private void addTop(int id, String title, final Data data) {
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button topBadge = new Button(this);
		topBadge.setId(id);
		topBadge.setBackground(getResources().getDrawable(R.drawable.circle_corner_btn_red));
		topBadge.setText("置顶");
		topBadge.setTextColor(Color.parseColor("#FF5E5E"));
		topBadge.setEnabled(false);
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addView(topBadge, param1);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.RIGHT_OF, id);
		rl.addView(titleView, param2);
		rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TopicActivity.this, PostInfoActivity.class);
				intent.putExtra("post", data);
				startActivity(intent);

			}
		});
		post.addView(rl, relLayoutParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && (requestCode == 1000 || requestCode == 1001)) {
			num = Integer.parseInt(data.getStringExtra("num"));
			resultType = Integer.parseInt(data.getStringExtra("type"));
			// Type 1 reloads posts and articles from page 1; the post lists are emptied by getData
			// when page 1 arrives.
			if (resultType == 1) {
				openLoading();
				articleList.clear();
				page = 1;
				articlePage = 1;
				getData();
				getEssayData();
				// A non-zero num, for example 5 or -3, appears as +5 or -3 in the popup.
				if (num != 0) {
					getPopupWindow(this, num);
				}
			}
		}

	}

	/**
	 * Toggles following. It sends is_focus 1 when isFocus is 0 and 0 otherwise, so the request
	 * always asks for the opposite of the current state. isFocus is not changed here;
	 * getFocusTopic runs after every success response and reloads it. For example, isFocus 0 sends
	 * 1, the button switches to gx on code 200, and getFocusTopic then sets isFocus from the
	 * server.
	 */
	public void focus(View v) {
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("topic_id", tid);
			params.put("is_focus", isFocus == 0 ? 1 : 0);
			client.post("https://app.forum.example/index.php?s=/Api2/Topic/focus", params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					WebResponse webResponse = gson.fromJson(response.toString(), WebResponse.class);
					if (webResponse.getCode() == 200) {
						Toast.makeText(TopicActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
						// isFocus still holds the old state, so 0 means the user has just followed
						// and gets the gx drawable.
						btn_focus.setBackground((isFocus == 0) ? getResources().getDrawable(R.drawable.gx) : getResources().getDrawable(R.drawable.wgx));
					} else {
						Toast.makeText(TopicActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
					}
					getFocusTopic();
				}
			});
		}
	}

	/**
	 * Shows the signed num centred over the scroll view for one second: 5 becomes "+5", -3 stays
	 * "-3", and 0 would leave the text empty.
	 */
	public void getPopupWindow(Context context, int num) {

		View contentView = LayoutInflater.from(context).inflate(R.layout.animation_pop, null);
		TextView tv_money = (TextView) contentView.findViewById(R.id.tv_money);
		String numText = "";
		if (num > 0) {
			numText = "+" + num;
		} else if (num < 0) {
			numText = num + "";
		}
		tv_money.setText(numText);
		final PopupWindow popupWindow = new PopupWindow(contentView, // 弹窗视图
				LayoutParams.WRAP_CONTENT, // 弹窗宽度
				LayoutParams.WRAP_CONTENT, // 弹窗高度
				true);
		// Because the popup is neither focusable nor touchable, it takes no input and does not
		// block touches on the screen beneath it.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_corner_et4));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);

		popupWindow.showAtLocation((View) findViewById(R.id.sv), Gravity.CENTER, 0, 0);
		// The Handler is bound to the calling thread's looper, the UI thread when called from
		// onActivityResult, and dismisses the popup after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				popupWindow.dismiss();
			}
		}, 1000);
	}

	/**
	 * Resets all four labels and underlines in both tab rows to gray and clear. It then highlights
	 * the exchange pair for 0 and the essay pair for any other value, so each row shows one
	 * selected tab.
	 */
	private void returnBackground(int type) {
		tv_exchange.setTextColor(getResources().getColor(R.color.gray));
		tv_exchange2.setTextColor(getResources().getColor(R.color.gray));
		tv_exchange_wire.setBackgroundDrawable(getResources().getDrawable(R.color.none_color));
		tv_exchange_wire2.setBackgroundDrawable(getResources().getDrawable(R.color.none_color));
		tv_essay.setTextColor(getResources().getColor(R.color.gray));
		tv_essay2.setTextColor(getResources().getColor(R.color.gray));
		tv_essay_wire.setBackgroundDrawable(getResources().getDrawable(R.color.none_color));
		tv_essay_wire2.setBackgroundDrawable(getResources().getDrawable(R.color.none_color));
		if (type == 0) {
			tv_exchange.setTextColor(getResources().getColor(R.color.common_txt_highlight));
			tv_exchange2.setTextColor(getResources().getColor(R.color.common_txt_highlight));
			tv_exchange_wire.setBackgroundDrawable(getResources().getDrawable(R.color.common_txt_highlight));
			tv_exchange_wire2.setBackgroundDrawable(getResources().getDrawable(R.color.common_txt_highlight));
		} else {
			tv_essay.setTextColor(getResources().getColor(R.color.common_txt_highlight));
			tv_essay2.setTextColor(getResources().getColor(R.color.common_txt_highlight));
			tv_essay_wire.setBackgroundDrawable(getResources().getDrawable(R.color.common_txt_highlight));
			tv_essay_wire2.setBackgroundDrawable(getResources().getDrawable(R.color.common_txt_highlight));
		}
	}

	public void openLoading() {
		// Each call replaces customDialog with a new dialog, which the response handlers and
		// onPageFinished later dismiss through this field.
		customDialog = new CustomDialog(this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

	/**
	 * Binds list to lv_post through the shared PostItem holder. It shows the honor badge for
	 * is_honor 1, the picture indicator when pics is non-empty, and the title, like count, author
	 * and time. A click opens the post with request code 1001.
	 */
	class PostAdapter extends BaseAdapter {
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
			return list.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PostItem postItem;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_post, null);
				postItem = new PostItem();
				postItem.posthonor = (Button) convertView.findViewById(R.id.posthonor);
				postItem.postvote = (ImageView) convertView.findViewById(R.id.postvote);
				postItem.posttitle = (TextView) convertView.findViewById(R.id.posttitle);
				postItem.time = (TextView) convertView.findViewById(R.id.posttime);
				postItem.authname = (TextView) convertView.findViewById(R.id.authname);
				postItem.favirate = (TextView) convertView.findViewById(R.id.iv_favirate);
				convertView.setTag(postItem);
			} else {
				postItem = (PostItem) convertView.getTag();
			}
			if (list.get(position).getIs_honor() == 1) {
				postItem.posthonor.setVisibility(View.VISIBLE);
			} else {
				postItem.posthonor.setVisibility(View.GONE);
			}
			if (list.get(position).getPics().size() > 0) {
				postItem.postvote.setVisibility(View.VISIBLE);
			} else {
				postItem.postvote.setVisibility(View.GONE);
			}
			postItem.posttitle.setText(list.get(position).getTitle());
			// For type 2 posts with multi-line content, pics is rebuilt from image tags in the
			// escaped content on every bind and written back to the Data object.
			if (list.get(position).getType() == 2) {
				String text = "";
				if (list.get(position).getContent().indexOf("\n") > -1) {
					// collect image urls from the escaped content
					String[] lines = list.get(position).getContent().replace("[", "").replace("]", "").replace("&quot;", "").split("\n");
					List<Cover> covers = new ArrayList<Cover>();
					for (int i = 0; i < lines.length; i++) {
						// A line with an escaped tag contributes the text before its first "&lt;";
						// for example "hello&lt;img src='a.jpg'/&gt;" adds "hello" and a newline.
						if (lines[i].indexOf("&lt;") > -1) {
							text += lines[i].substring(0, lines[i].indexOf("&lt;")) + "\n";
							android.util.Log.e(text, text);
						}
						// Both the opening src=' and a later single quote must be present, so a
						// line whose attribute is not closed adds no cover; "src='a.jpg'" yields
						// a.jpg.
						if (lines[i].indexOf("src='") > -1 && lines[i].indexOf("'", lines[i].indexOf("src='") + 5) > -1) {
							Cover cover = new Cover();
							// The offset 5 is the length of "src='", so the url runs from after
							// the quote up to the closing quote, whatever closing marker follows it.
							android.util.Log.e("url", lines[i].substring(lines[i].indexOf("src='") + 5, lines[i].indexOf("'", lines[i].indexOf("src='") + 5)));
							cover.setImg_url(lines[i].substring(lines[i].indexOf("src='") + 5, lines[i].indexOf("'", lines[i].indexOf("src='") + 5)));
							covers.add(cover);
						}
					}
					// The image indicator follows the rebuilt pics.
					list.get(position).setPics(covers);
					postItem.postvote.setVisibility(covers.size() > 0 ? View.VISIBLE : View.GONE);
				}
			}
			postItem.favirate.setText(list.get(position).getLikecount() + "");
			postItem.authname.setText(list.get(position).getUser_name());
			// utime is in seconds; appending "000" turns it into milliseconds for df, so 1 becomes
			// 1000.
			postItem.time.setText(df.format(Long.parseLong(list.get(position).getUtime() + "000")));
			convertView.requestFocus();
			// position is captured at bind time and looked up again on click, so the id comes from
			// whatever list holds at that index when the row is tapped.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TopicActivity.this, PostInfoActivity.class);
					intent.putExtra("post", list.get(position).getId());
					startActivityForResult(intent, 1001);
				}
			});
			return convertView;
		}

	}

	/**
	 * This adapter lists only pinned posts, from topList, and shows just their titles.
	 */
	class PostAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			return topList.size();
		}

		@Override
		public Object getItem(int position) {
			return topList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return topList.get(position).getId();
		}

		/**
		 * Uses only the holder's posttitle; the other PostItem fields stay null for these rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PostItem postItem;
			if (convertView == null) {
				postItem = new PostItem();
				convertView = getLayoutInflater().inflate(R.layout.item_post1, null);
				postItem.posttitle = (TextView) convertView.findViewById(R.id.topic_essence);
				convertView.setTag(postItem);
			} else {
				postItem = (PostItem) convertView.getTag();
			}
			postItem.posttitle.setText(topList.get(position).getTitle());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TopicActivity.this, PostInfoActivity.class);
					intent.putExtra("post", topList.get(position).getId());
					startActivityForResult(intent, 1001);
				}
			});
			return convertView;
		}

	}

	/**
	 * This adapter lists articles from articleList. The first cover image is shown when any cover
	 * exists.
	 */
	class PostArticleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return articleList.size();
		}

		@Override
		public Object getItem(int position) {
			return articleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return articleList.get(position).getId();
		}

		/**
		 * Prefixes the comment count with 评论 and loads only the first cover, using the same
		 * display options as the header icon.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PostItem postItem;
			if (convertView == null) {
				postItem = new PostItem();
				convertView = getLayoutInflater().inflate(R.layout.item_topic_article, null);
				postItem.item_title = (TextView) convertView.findViewById(R.id.item_title);
				postItem.item_source = (TextView) convertView.findViewById(R.id.item_source);
				postItem.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				postItem.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
				postItem.right_image = (ImageView) convertView.findViewById(R.id.right_image);
				convertView.setTag(postItem);
			} else {
				postItem = (PostItem) convertView.getTag();
			}
			postItem.item_title.setText(articleList.get(position).getTitle());
			postItem.item_source.setText(articleList.get(position).getUser_name());
			postItem.comment_count.setText("评论" + articleList.get(position).getPcounts());
			// Same seconds-to-milliseconds conversion as PostAdapter before formatting with df.
			postItem.publish_time.setText(df.format(Long.parseLong(articleList.get(position).getUtime() + "000")));
			if (articleList.get(position).getCover().size() > 0) {
				postItem.right_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(articleList.get(position).getCover().get(0).getImg_url(), postItem.right_image, options);
			} else {
				postItem.right_image.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TopicActivity.this, PostInfoActivity.class);
					intent.putExtra("post", articleList.get(position).getId());
					startActivityForResult(intent, 1001);
				}
			});
			return convertView;
		}
	}

	/**
	 * View holder shared by all three adapters; each adapter fills only the fields its layout has.
	 * Views are recycled within one ListView, so a row's tag always comes from the adapter that
	 * created it.
	 */
	class PostItem {

		TextView	favirate;
		TextView	authname;
		TextView	time;
		TextView	posttitle;
		ImageView	postvote;
		Button		posthonor;
		TextView	item_title;
		TextView	item_source;
		TextView	comment_count;
		TextView	publish_time;
		ImageView	right_image;

	}


}
