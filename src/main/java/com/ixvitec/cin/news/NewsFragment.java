/*
 * Shows one news category as a web page and, through a second path, as a pull-to-refresh list.
 * onCreate reads the tab label, category id and type from the arguments, and onCreateView inflates
 * the layout and hands it to initweb. initweb loads the category page with the app token and
 * exposes three JavaScript bridges that open article, topic, follow or login screens. The list
 * path runs through init, initData, getData and getDingyueData, which fetch JSON with
 * AsyncHttpClient, refill the shared newsList or dingyueList, notify the adapters and stop the
 * refresh spinner. The label "订阅" switches init, initData and the pull handlers to the DingYue
 * list, which is fetched only when the user id is not -1.
 */
package com.ixvitec.cin.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.AddFocusActivity;
import com.ixvitec.cin.activity.ArtileActivity;
import com.ixvitec.cin.activity.LoginActivity;
import com.ixvitec.cin.activity.TopicActivity;
import com.ixvitec.cin.bean.DingYueEntity;
import com.ixvitec.cin.bean.NewsEntity;
import com.ixvitec.cin.gson.article.DingYueResponse;
import com.ixvitec.cin.gson.article.Response;
import com.ixvitec.cin.sqlite.MySQLite_Content;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
	/**
	 * Tab label from the arguments: "订阅" selects the DingYue list, "推荐" enables the offline cache
	 * fallback in init, and the label is shown in item_textview.
	 */
	String text ;
	/**
	 * Category id from the arguments; it is appended to the web URL and sent as category_id, and
	 * it is 0 when no arguments were given.
	 */
	int id=0;
	/**
	 * From the arguments; only the value 0 makes initweb show the loading dialog.
	 */
	int type;

	Activity activity;
	View view;
	private WebView webview;
	private MySQLite_Content sqlite;
	NewsAdapter mAdapter;
	DingYueAdapter dingYueAdapter;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private PullToRefreshListView mPullRefreshListView;
	ArrayList<DingYueEntity> dingyueList = new ArrayList<DingYueEntity>();
	ListView mListView;
	/**
	 * One-based page number sent with every article request; pull-up can increment it and a search
	 * resets it to 1.
	 */
	private int page = 1;
	ImageView detail_loading;
	private CustomDialog customDialog;

	/**
	 * Last keyword passed to getData, reused by both pull directions so that a refresh stays
	 * within the current search.
	 */
	String _keyword = "";
	/**
	 * Last category passed to getData; it is only stored and logged here.
	 */
	int _category ;
	
	/**
	 * Base of the web page URL; initweb appends id and the token, and the WebViewClient passes it
	 * to CommonUtils.openLink.
	 */
	private String url = "https://app.newsfeed.example/index.php/Api2/Index/index?category_id=";
	private EditText searchEditText;

	/**
	 * Appended to the app's files directory to form the path for the WebView database and app
	 * cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments every value falls back: text to "", and id and type to 0.
		Bundle bundle = getArguments();// 从activity传过来的Bundle
        text = bundle != null ? bundle.getString("text") : "";
        id = bundle != null ? bundle
                .getInt("id") : 0;
		type = bundle != null ? bundle
		                .getInt("type") : 0;
        Log.e("aaa", "id="+id+"----------------");
        Log.e("aaa", "text="+text+"----------------");
	}
	
	/**
	 * Message codes for handler; both lead to the same initData call, which picks the list by
	 * text, not by the code.
	 */
	public static final int SET_NEWSLIST = 0;
	public static final int SET_DINGYUELIST = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the view is kept in a field because the handler, init and the
		// pull listeners look up widgets through it.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);
		initweb(view);

		return view;
	}


	/**
	 * Runs initData for either message code, so a message reloads whichever list text selects; it
	 * relies on view and, for articles, sqlite being set.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				initData(view);
				break;
			case SET_DINGYUELIST:
				initData(view);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Configures the WebView with JavaScript, DOM storage and a files-directory cache, loads the
	 * category page and registers the page bridges and the client that closes the dialog.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initweb(View view) {
		// Creates customDialog first, since the show below and the dismiss in onPageFinished both
		// use it.
		openLoading();
		if (type == 0) {
			customDialog.show();
		}
		webview = (WebView) view
				.findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//检查是网络
		if (CommonUtils.isNetworkAvailable(getActivity()) == false) {
			Toast.makeText(getActivity(), "请检查您的网络连接！",
					Toast.LENGTH_SHORT).show();
			// Offline, cached copies are used even when stale, so a page loaded before can still
			// appear; online the normal cache rules apply.
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		// Example: a files directory of /data/x/files gives /data/x/files/webcache for both the
		// database and the app cache.
		String cacheDirPath = getActivity().getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		webview.getSettings().setDatabasePath(cacheDirPath);
		webview.getSettings().setAppCachePath(cacheDirPath);
		webview.getSettings().setAppCacheEnabled(true);

		// Example: id 3 loads the base URL with category_id=3, then &token= and the current token.
		webview.loadUrl(url+id+"&token="+CINAPP.getInstance().getToken());

		// Page scripts call article3.article_info(id) to open ArtileActivity with the article id
		// under "id".
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void article_info(int id){

				Intent i = new Intent(getActivity(), ArtileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("id", id);
				i.putExtras(bundle);
				startActivity(i);

			}
		}, "article3");
		// article1.dolist(id, is_focus) opens TopicActivity with the id as "tid", is_focus as
		// "isFocus" and "type" fixed to 1.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void dolist(int id,int is_focus) {

				Intent intent = new Intent(getActivity(),TopicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tid", id);
				bundle.putInt("isFocus", is_focus);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}, "article1");
		// mores.domore() opens AddFocusActivity when the user id is not -1, and LoginActivity
		// otherwise.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void domore() {
				if (CINAPP.getInstance().getUserId() != -1) {
					Intent intent = new Intent(getActivity(), AddFocusActivity.class);
					startActivity(intent);
				}else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

			}
		}, "mores");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Whether the WebView loads the link itself is decided by CommonUtils.openLink,
				// given the base URL and the requested one.
				return CommonUtils.openLink(view, NewsFragment.this.url, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog created by openLoading; this also runs when type was not 0 and
				// the dialog was never shown.
				customDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webview.loadUrl("");
			}
		});
	}

	/**
	 * Builds the list path: wires both pull directions, picks the adapter by text, opens the local
	 * database, starts the first load with initData, falls back to the stored response when
	 * offline, and attaches the search box. It needs view to be set, since every widget lookup
	 * goes through it.
	 */
	private void init() {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.prlv);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Both pull directions are handled by the OnRefreshListener2 below, which has one callback
		// per direction.
		mPullRefreshListView.setAlwaysDrawnWithCacheEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Offline, the spinner is stopped at once so that the list does not stay
						// in the refreshing state.
						if (CommonUtils.isNetworkAvailable(getActivity())==false) {
							Toast.makeText(getActivity(), "请检查您的网络连接！",
									Toast.LENGTH_SHORT).show();
							
							if (mPullRefreshListView == null) {
								mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.prlv);
							}
							mPullRefreshListView.onRefreshComplete();
						} else {
							// For "订阅", a refresh reloads the DingYue list only when a user id is
							// set; without one, the list is emptied and the spinner is stopped.
							if ("订阅".equals(text)) {
								if (-1 != CINAPP.getInstance().getUserId()) {
									getDingyueData(view);
								} else {
									Toast.makeText(getActivity(), "你还没有登录哦!",
												Toast.LENGTH_SHORT).show();
									//清空原来数据
									if (dingYueAdapter != null) {
										dingyueList.clear();
										dingYueAdapter.notifyDataSetChanged();
									}
									mPullRefreshListView = (PullToRefreshListView) view
											.findViewById(R.id.prlv);
									mPullRefreshListView.onRefreshComplete();
								}
							} else {
								// Flag -1 keeps the current page and the last keyword, unlike the
								// search box, which passes 0.
								getData(id, _keyword, -1);
							}

						}
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {	
						// Same offline and DingYue handling as pull-down; only the article branch
						// differs, by advancing the page.
						if (CommonUtils.isNetworkAvailable(getActivity())==false) {
							Toast.makeText(getActivity(), "请检查您的网络连接！",
									Toast.LENGTH_SHORT).show();
							
							if (mPullRefreshListView == null) {
								mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.prlv);
							}
						
							mPullRefreshListView.onRefreshComplete();
						} else {
							if ("订阅".equals(text)) {

								if (-1 != CINAPP.getInstance().getUserId()) {
								getDingyueData(view);
							} else {
								if (mPullRefreshListView == null) {
									mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.prlv);
								
								}
								if (dingYueAdapter != null) {
										dingyueList.clear();
										dingYueAdapter.notifyDataSetChanged();
								}
									Toast.makeText(getActivity(), "你还没有登录哦!",
										Toast.LENGTH_SHORT).show();
								mPullRefreshListView.onRefreshComplete();
							}

						} else {
							// Moves to the next page only while the list holds whole pages of 10.
							// Example: 20 items move page 2 to 3, while 17 items keep page 2
							// because the last page came back short.
							if (newsList.size() % 10 == 0) {
								page++;
							}

                            getData(id, _keyword,-1);
                        }
                    }
                }
                    });
		//初始化ListView控件
		mListView = mPullRefreshListView.getRefreshableView();
		// A transparent selector hides the default highlight on pressed rows.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		registerForContextMenu(mListView);
		
		// The adapter matches the mode: a DingYue adapter only when a user id is set, otherwise
		// the news adapter over the shared newsList.
		if ("订阅".equals(text)) {
			if (-1 != CINAPP.getInstance().getUserId()) {
				dingYueAdapter = new DingYueAdapter(activity, dingyueList);
				mListView.setAdapter(dingYueAdapter);
			} else {
				if (mPullRefreshListView == null) {
					mPullRefreshListView = (PullToRefreshListView) view
							.findViewById(R.id.prlv);
				}
				if (dingYueAdapter != null) {
					dingyueList.clear();
					dingYueAdapter.notifyDataSetChanged();
				}
				Toast.makeText(getActivity(), "你还没有登录哦!", Toast.LENGTH_SHORT)
						.show();
				mPullRefreshListView.onRefreshComplete();
			}

		} else {

			// newsList is shared with NewsAdapter, so later changes to it appear after
			// notifyDataSetChanged.
			mAdapter = new NewsAdapter(activity, newsList);
			mListView.setAdapter(mAdapter);
		}
		TextView item_textview = (TextView)view.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		item_textview.setText(text);
		//初始化数据库
		sqlite = new MySQLite_Content(getActivity());
		initData(view);
		
		
		//加载数据库(无网络时候加载)
		if (CommonUtils.isNetworkAvailable(getActivity()) == false) {
			// Reads the first stored row; only for "推荐" is its content parsed, in the article
			// list's JSON format, because initData stores each successful response there.
			Cursor cursor = sqlite.query();
			if (cursor.moveToFirst()) {
				if (text.equals("推荐")) {

					String gsonData = cursor.getString(cursor
							.getColumnIndex("content"));
					Log.e("YY", gsonData);
					if (gsonData.equals("")) {

					} else {
						Gson gson = new Gson();
						Response responseJson = gson.fromJson(gsonData,
								Response.class);
						for (int i = 0; i < responseJson.getData().size(); i++) {
							NewsEntity news = new NewsEntity();
							news.setId(responseJson.getData().get(i).getId());
							news.setNewsId(responseJson.getData().get(i)
									.getId());
							news.setCollectStatus(false);
							news.setCommentNum(responseJson.getData().get(i)
									.getComment_total());
							news.setInterestedStatus(true);
							news.setLikeStatus(true);
							news.setReadStatus(false);
							news.setNewsCategory(responseJson.getData().get(i)
									.getCategory_name());
							news.setNewsCategoryId(responseJson.getData()
									.get(i).getCategory_id());
							news.setTitle(responseJson.getData().get(i)
									.getTitle());
							news.setPublishTime(responseJson.getData().get(i)
									.getCreate_time());
							news.setReadStatus(false);
							news.setSource(responseJson.getData().get(i)
									.getAuthor_name());
							news.setSummary(responseJson.getData().get(i)
									.getContent());
							// The mark is the item's index within this response, starting at 0.
							news.setMark(i);
							news.setIsLarge(false);

							List<String> url_list = new ArrayList<String>();

							// A single cover at least 360 pixels wider than it is tall marks the
							// item as large. Example: 1080x640 gives 440, so the item is large;
							// 800x600 gives 200, so it is not.
							if (responseJson.getData().get(i).getCover()
									.size() == 1
									&& responseJson.getData().get(i).getCover()
											.get(0).getWidth()
											- responseJson.getData().get(i)
													.getCover().get(0)
													.getHeight() >= 360) {
								news.setIsLarge(true);
							}

							for (int j = 0; j < responseJson.getData().get(i)
									.getCover().size(); j++) {
								url_list.add(responseJson.getData().get(i)
										.getCover().get(j).getImg_url());
							}
							news.setPicList(url_list);
							newsList.add(news);
						}

						// The adapter is created here only when init did not set it; it is not
						// attached to the list at this point.
						if (mAdapter == null) {
							mAdapter = new NewsAdapter(activity, newsList);
						}
						mAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "请检查您的网络连接",
								Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}
		}
		//顶部搜索框输入时搜索
		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		// Each edit that leaves text in the box starts a new search.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text searches; clearing the box sends nothing, so the list and
				// _keyword keep the last search. Flag 0 restarts at page 1.
				if (s.length() > 0) {
					getData(id, searchEditText.getText().toString(),0);

				}

			}
		});
	}

	/**
	 * Loads the first list: for "订阅", the current user's DingYue list; otherwise the article page
	 * of id at the current page, whose raw response is also stored in sqlite for offline use.
	 */
	private void initData(final View view) {
		if ("订阅".equals(text)) {
			if (-1 != CINAPP.getInstance().getUserId()) {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// The user id is sent as uid, so the server returns that user's entries.
				params.put("uid", CINAPP.getInstance().getUserId());
				client.get(
						"https://app.newsfeed.example/index.php?s=/Api2/Media/getlist",
						params, new JsonHttpResponseHandler() {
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
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								Gson gson = new Gson();
								DingYueResponse responseJson = gson.fromJson(
										response.toString(),
										DingYueResponse.class);
								// Only code 200 updates the list; any other code leaves the list
								// and the spinner as they were.
								if (responseJson.getCode() == 200) {
									detail_loading.setVisibility(View.GONE);
									// Cleared just before refilling, so a reload replaces the list
									// instead of appending to it.
									dingyueList.clear();
									for (int i = 0; i < responseJson.getData()
											.size(); i++) {
										DingYueEntity dingYue = new DingYueEntity();
										dingYue.setId(responseJson.getData()
												.get(i).getId());
										dingYue.setMedia_id(responseJson.getData()
												.get(i).getMedia_id());
										dingYue.setUser_id(responseJson.getData()
												.get(i).getUser_id());
										dingYue.setAvatar(responseJson.getData()
												.get(i).getAvatar());
										dingYue.setCategory_id(responseJson
												.getData().get(i)
												.getCategory_id());
										dingYue.setMedia_name(responseJson
												.getData().get(i)
												.getMedia_name());
										dingYue.setTel(responseJson.getData()
												.get(i).getTel());
										dingYue.setCategory(responseJson.getData()
												.get(i).getCategory());
										dingYue.setLast_time(responseJson.getData()
												.get(i).getLast_time());
										dingYue.setLast_title(responseJson
												.getData().get(i)
												.getLast_title());
										dingYue.setNo_read_count(responseJson
												.getData().get(i)
												.getNo_read_count());
										dingyueList.add(dingYue);
									}

									// Attached here when init did not create the adapter, which
									// happens when no user id was set while init ran.
									if (dingYueAdapter == null) {
										dingYueAdapter = new DingYueAdapter(
												activity, dingyueList);
										mListView.setAdapter(dingYueAdapter);
									}
									dingYueAdapter.notifyDataSetChanged();
									if (mPullRefreshListView == null) {
										mPullRefreshListView = (PullToRefreshListView) view
												.findViewById(R.id.prlv);
									}
									mPullRefreshListView.onRefreshComplete();
								}
							}
						});
			} else {
				// Without a user id nothing is requested; the spinner is just stopped.
				if (mPullRefreshListView == null) {
					mPullRefreshListView = (PullToRefreshListView) view
							.findViewById(R.id.prlv);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		} else {
			// Cleared before the request is sent, so the list stays empty until the response
			// arrives.
			newsList.clear();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("category_id", id);
			// Sends whatever page currently holds, which after pull-ups can be above 1.
			params.put("page", page);
			params.put("page_size", 10);

			client.get(
					"https://app.newsfeed.example/index.php?s=/Api2/Article/articleList",
					params, new JsonHttpResponseHandler() {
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
							Response responseJson = gson.fromJson(
									response.toString(), Response.class);
							if (responseJson.getCode() == 200) {
								//首先清空数据库再重新添加
								sqlite.deleteAll();
								sqlite.insert(response.toString());
								for (int i = 0; i < responseJson.getData()
										.size(); i++) {
									NewsEntity news = new NewsEntity();
									news.setId(responseJson.getData().get(i)
											.getId());
									news.setNewsId(responseJson.getData().get(i)
											.getId());
									news.setCollectStatus(false);
									news.setCommentNum(responseJson.getData()
											.get(i).getComment_total());
									news.setInterestedStatus(true);
									news.setLikeStatus(true);
									news.setReadStatus(false);
									news.setNewsCategory(responseJson.getData()
											.get(i).getCategory_name());
									news.setNewsCategoryId(responseJson.getData()
											.get(i).getCategory_id());
									news.setTitle(responseJson.getData().get(i)
											.getTitle());
									news.setPublishTime(responseJson.getData()
											.get(i).getCreate_time());
									news.setReadStatus(false);
									news.setSource(responseJson.getData()
											.get(i).getAuthor_name());
									news.setSummary(responseJson.getData()
											.get(i).getContent());
									news.setMark(i);
									news.setIsLarge(false);

									List<String> url_list = new ArrayList<String>();

									// Same large-cover rule as the offline path: exactly one
									// cover, at least 360 pixels wider than tall.
									if (responseJson.getData().get(i).getCover()
											.size() == 1
											&& responseJson.getData().get(i)
													.getCover().get(0)
													.getWidth()
													- responseJson.getData()
															.get(i).getCover()
															.get(0).getHeight() >= 360) {
										news.setIsLarge(true);
									}

									for (int j = 0; j < responseJson.getData()
											.get(i).getCover().size(); j++) {
										url_list.add(responseJson.getData()
												.get(i).getCover().get(j)
												.getImg_url());
									}
									news.setPicList(url_list);
									newsList.add(news);
								}

								// Lazily created but not attached here; the list keeps whichever
								// adapter init set.
								if (mAdapter == null) {
									mAdapter = new NewsAdapter(activity,
											newsList);
								}
								mAdapter.notifyDataSetChanged();
								if (mPullRefreshListView == null) {
									mPullRefreshListView = (PullToRefreshListView) view
											.findViewById(R.id.prlv);
								}
								mPullRefreshListView.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// Failure only shows a toast; the list keeps its current content.
							Toast.makeText(getActivity(), "服务器正在维护中,请稍等",
									Toast.LENGTH_SHORT).show();

						}
					});
		}

	}
	/**
	 * Fetches one page of articles for a category and keyword and merges it into newsList. Flag 0
	 * restarts at page 1, and any other value keeps page. The keyword and category are stored for
	 * later refreshes, and getView() must be non-null when the list widget has not been looked up
	 * yet.
	 */
	public void getData(int category,String keyword,int flag){
		if (flag == 0) {
			page = 1;
		}
		
		// Stored before the request, so the pull handlers reuse this keyword even if the request
		// fails.
		_keyword = keyword;
		_category = category ;
		Log.e("_category-----", _category+"");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Log.e("keyword", keyword);
		Log.e("category_id", category+"");
		params.put("category_id", category);
		params.put("keyword", _keyword);
		params.put("page", page);
		params.put("page_size", 10);
		if (mPullRefreshListView == null) {
			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
					R.id.prlv);
		}	
			client.get(
					"https://app.newsfeed.example/index.php?s=/Api2/Article/articleList",
					params, new JsonHttpResponseHandler() {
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
							Response responseJson = gson.fromJson(
									response.toString(), Response.class);
							if (responseJson.getCode() == 200) {
								// Page 1 replaces the list, and later pages are appended to it.
								if(page==1){
									newsList.clear();
								}
								
								// Appends only while the size is a multiple of 10, which also
								// holds for an empty list. Example: after pages of 10 and 10 the
								// size is 20, so the next page is appended; after 10 and then 6
								// the size is 16, the response is dropped and the pull-up label
								// shows "没有更多数据了".
								if (newsList.size() % 10 == 0) {
									for (int i = 0; i < responseJson.getData()
											.size(); i++) {
										NewsEntity news = new NewsEntity();
										news.setId(responseJson.getData().get(i)
												.getId());
										news.setNewsId(responseJson.getData().get(i)
												.getId());
										news.setCollectStatus(false);
										news.setCommentNum(responseJson.getData()
												.get(i).getComment_total());
										news.setInterestedStatus(true);
										news.setLikeStatus(true);
										news.setReadStatus(false);
										news.setNewsCategory(responseJson.getData()
												.get(i).getCategory_name());
										news.setNewsCategoryId(responseJson.getData()
												.get(i).getCategory_id());
										news.setTitle(responseJson.getData().get(i)
												.getTitle());
										news.setPublishTime(responseJson.getData()
												.get(i).getCreate_time());
										news.setReadStatus(false);
										news.setSource(responseJson.getData()
												.get(i).getAuthor_name());
										news.setSummary(responseJson.getData()
												.get(i).getContent());
										news.setMark(i);
										news.setIsLarge(false);
			
										List<String> url_list = new ArrayList<String>();
			
										if (responseJson.getData().get(i).getCover()
												.size() == 1
												&& responseJson.getData().get(i)
														.getCover().get(0)
														.getWidth()
														- responseJson.getData()
																.get(i).getCover()
																.get(0).getHeight() >= 360) {
											news.setIsLarge(true);
										}
			
										for (int j = 0; j < responseJson.getData()
												.get(i).getCover().size(); j++) {
											url_list.add(responseJson.getData()
													.get(i).getCover().get(j)
													.getImg_url());
										}
										news.setPicList(url_list);
										newsList.add(news);
									}
								} else {
									mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据了");
								}
										
										
								if (mAdapter == null) {
									mAdapter = new NewsAdapter(activity,
											newsList);
								}
								mAdapter.notifyDataSetChanged();
								
								// Stops the spinner on both the 200 and the non-200 paths, so the
								// list leaves the refreshing state either way.
								mPullRefreshListView.onRefreshComplete();
							} else {
								mPullRefreshListView.onRefreshComplete();
								}
							}
					});
	}
	/**
	 * Reloads the current user's DingYue list for a pull refresh; both callers check the user id
	 * first. Unlike initData, it hides detail_loading on any successful HTTP response, before the
	 * code is checked.
	 */
	private void getDingyueData(final View view) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", CINAPP.getInstance().getUserId());
		client.get("https://app.newsfeed.example/index.php?s=/Api2/Media/getlist",
				params, new JsonHttpResponseHandler() {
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
						detail_loading.setVisibility(View.GONE);
						Gson gson = new Gson();
						DingYueResponse responseJson = gson.fromJson(
								response.toString(), DingYueResponse.class);
						if (responseJson.getCode() == 200) {
							// Replaced rather than appended, so repeated pulls never duplicate
							// entries.
							dingyueList.clear();
							for (int i = 0; i < responseJson.getData().size(); i++) {
								DingYueEntity dingYue = new DingYueEntity();
								dingYue.setId(responseJson.getData().get(i)
										.getId());
								dingYue.setUser_id(responseJson.getData().get(i)
										.getUser_id());
								dingYue.setAvatar(responseJson.getData().get(i)
										.getAvatar());
								dingYue.setCategory_id(responseJson.getData()
										.get(i).getCategory_id());
								dingYue.setMedia_name(responseJson.getData()
										.get(i).getMedia_name());
								dingYue.setTel(responseJson.getData().get(i)
										.getTel());
								dingYue.setCategory(responseJson.getData().get(i)
										.getCategory());
								dingYue.setLast_time(responseJson.getData()
										.get(i).getLast_time());
								dingYue.setLast_title(responseJson.getData()
										.get(i).getLast_title());
								dingYue.setNo_read_count(responseJson.getData()
										.get(i).getNo_read_count());
								dingyueList.add(dingYue);
							}
							Log.i("info", dingyueList.size() + "xxxxxxxxxxxx");
							// The adapter is attached only the first time, when init had no user
							// id; after that only a notify is needed.
							if (dingYueAdapter == null) {
								dingYueAdapter = new DingYueAdapter(activity,
										dingyueList);
								mListView.setAdapter(dingYueAdapter);
							}

							dingYueAdapter.notifyDataSetChanged();
							if (mPullRefreshListView == null) {
								mPullRefreshListView = (PullToRefreshListView) view
										.findViewById(R.id.prlv);
							}
							mPullRefreshListView.onRefreshComplete();
						}

					}
				});
	}

	/**
	 * Must run before initweb shows the dialog and before onPageFinished dismisses it. Taps
	 * outside the dialog do not close it.
	 */
	public void openLoading(){
		customDialog = new CustomDialog(getActivity(), "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
	}

}
