/*
 * Shows one media source's article list with pull-down refresh and pull-up paging, plus a follow
 * toggle and a link to the source's profile. The media id and initial follow state arrive as
 * intent extras; on creation a click is reported to the server and page 1 is fetched behind a
 * loading dialog. getData requests the current page of ten articles and turns each returned item
 * into a NewsEntity appended to newsList. The adapter, built once over that same list, is then
 * notified to redraw. The page counter is shared between the refresh listener and getData, and the
 * list size modulo ten tells them whether the last page came back full.
 */
package com.ixvitec.cin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.bean.NewsEntity;
import com.ixvitec.cin.gson.article.Response;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.news.NewsAdapter;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DingYueListActivity extends Activity implements View.OnClickListener {
	ImageView back_iv;
	ImageView user_iv;// 用户狗头
	private TextView focus_tv;// 关注或者已关注
	private PullToRefreshListView mPullRefreshListView;
	ListView mListView;
	NewsAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; cleared when page 1 loads and appended to for later
	 * pages.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * One-based page number sent to the server; pull-down resets it, and pull-up advances it only
	 * after a full page.
	 */
	private int page = 1;
	private CustomDialog customDialog;
	private String media_id;
	/**
	 * Read only to set the starting label; the follow toggle later works from the label text
	 * instead.
	 */
	private int isFocus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		media_id = getIntent().getStringExtra("media_id");
		// Defaults to 0, shown as not followed, when the extra is absent.
		isFocus = getIntent().getIntExtra("isFocus", 0);
		Log.e("aaa", media_id+"2222222222222222222222222");
		initView();
	}

	private void initView() {
		focus_tv = (TextView) findViewById(R.id.focus_tv);
		user_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv = (ImageView) findViewById(R.id.user_iv);
		back_iv.setOnClickListener(this);
		user_iv.setOnClickListener(this);
		focus_tv.setOnClickListener(this);
		if (isFocus == 0) {
			focus_tv.setText("关注");
		} else {
			focus_tv.setText("已关注");
		}

		// 统计点击次数
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("media_id", media_id);
		params.put("user_id", CINAPP.getInstance().getUserId());
		// Reports one click for this media and user each time the screen is created; the reply is
		// parsed, but nothing on screen depends on it.
		client.get("https://app.example/index.php?s=/Api2/Media/click",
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
							JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						Gson gson = new Gson();
						Response response = gson.fromJson(json.toString(),
								Response.class);
						response.getCode();

					}

				});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.prlv);
		// 设置上拉刷新和下拉加载
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setAlwaysDrawnWithCacheEnabled(true);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						DateUtils.formatDateTime(
								DingYueListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Pull-down reloads from the first page, for which getData clears the
						// list.
						page = 1;
						getData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Advance only when the list holds a whole number of pages. With 20 items,
						// page 2 becomes 3. With 23 items the page stays put, so the same page is
						// requested again; getData then sees a partial list and shows the
						// no-more-data label.
						if (newsList.size() % 10 == 0) {
							page = page + 1;
						}
						getData();

					}

				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The dialog is created before the first fetch because both the success and failure
		// handlers dismiss it.
		openLoading();
		getData();
	}

	public void getData() {
		// 获取文章列表
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("media_id", media_id);
		params.put("user_id", CINAPP.getInstance().getUserId());
		// This page size must match the 10 used by the modulo checks in the pull-up listener and
		// in the success handler.
		params.put("page", page);
		params.put("page_size", 10);
		client.get("https://app.example/index.php?s=/Api2/Media/articleList",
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
							JSONObject json) {

						super.onSuccess(statusCode, headers, json);
						Gson gson = new Gson();
						Response response = gson.fromJson(json.toString(),
								Response.class);
						// Other codes leave the list untouched, but the refresh still ends and the
						// dialog still closes below.
						if (response.getCode() == 200) {
							if (page == 1) {
								newsList.clear();
							}
							// Append only if the list is still a multiple of ten and the page
							// brought items. With 23 items already loaded, or an empty page, the
							// no-more-data label is shown instead.
							if (newsList.size() % 10 == 0
									&& response.getData().size() > 0) {
								for (int i = 0; i < response.getData().size(); i++) {
									NewsEntity item = new NewsEntity();
									item.setId(response
											.getData()
											.get(i)
											.getId());
									item.setNewsId(response.getData().get(i).getId());
									item.setCollectStatus(false);
									item.setCommentNum(response.getData()
											.get(i).getComment_total());
									item.setInterestedStatus(true);
									item.setLikeStatus(true);
									item.setReadStatus(false);
									item.setNewsCategory(response.getData()
											.get(i).getCategory_name());
									item.setNewsCategoryId(response.getData()
											.get(i).getCategory_id());
									item.setTitle(response.getData().get(i)
											.getTitle());
									item.setPublishTime(response.getData()
											.get(i).getCreate_time());
									item.setReadStatus(false);
									item.setSource(response.getData().get(i)
											.getAuthor_name());
									item.setSummary(response.getData().get(i)
											.getContent());
									// The mark is the index within this page, so it restarts at 0
									// on each page.
									item.setMark(i);
									item.setIsLarge(false);
									List<String> url_list = new ArrayList<String>();
									// Only a single-cover item can be large, and only if its width
									// exceeds its height by at least 360. A cover of 800 by 400
									// gives 400 and is large; 600 by 400 gives 200 and is not.
									if (response.getData().get(i).getCover()
											.size() == 1) {
										if (response.getData().get(i)
												.getCover().get(0).getWidth()
												- response.getData().get(i)
														.getCover().get(0)
														.getHeight()>= 360) {
											item.setIsLarge(true);
										}

									}
									// Every cover's image address goes into the picture list,
									// whatever the number of covers.
									for (int j = 0; j < response.getData()
											.get(i).getCover().size(); j++) {
										url_list.add(response.getData().get(i)
												.getCover().get(j)
												.getImg_url());
									}
									item.setPicList(url_list);
									newsList.add(item);

								}
							} else {
								mPullRefreshListView.getLoadingLayoutProxy(
										false, true).setRefreshingLabel(
										"没有更多数据了");

							}

							// The adapter is created once over newsList itself, so later appends
							// need only the notify call.
							if (mAdapter == null) {
								mAdapter = new NewsAdapter(
										DingYueListActivity.this, newsList);
								mListView.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
						}
						// Ends the pull animation and closes the loading dialog whether or not the
						// code was 200.
						mPullRefreshListView.onRefreshComplete();

						customDialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Failures also end the pull animation and close the dialog, leaving the
						// list as it was.
						mPullRefreshListView.onRefreshComplete();
						customDialog.dismiss();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.user_iv:
			// Opens the source's profile screen, passing along the same media id.
			Intent intent = new Intent();
			intent.setClass(DingYueListActivity.this, UserActivity.class);
			intent.putExtra("media_id", media_id);
			startActivity(intent);
			break;
		case R.id.focus_tv:
			// 关注
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("media_id", media_id);
			// Sends the user and media ids; the label changes only after a reply with code 200.
			client.post(
					"https://app.example/index.php?s=/Api2/Media/focus",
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
								JSONObject json) {

							super.onSuccess(statusCode, headers, json);
							Gson gson = new Gson();
							Log.i("info",json.toString()+"========");
							WebResponse response = gson.fromJson(
									json.toString(), WebResponse.class);
							if (response.getCode() == 200) {
								// Flips whichever label is showing instead of consulting isFocus,
								// so repeated successful taps keep alternating.
								if ("已关注".equals(focus_tv.getText()
										.toString())) {
									focus_tv.setText("关注");
								} else {
									focus_tv.setText("已关注");
								}
								// The server's message is shown on success and on failure alike.
								Toast.makeText(DingYueListActivity.this,
										response.getMsg(),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(DingYueListActivity.this,
										response.getMsg(),
										Toast.LENGTH_LONG).show();
							}

						}

					});

			break;
		default:
			break;
		}
	}

	public void openLoading() {
		customDialog = new CustomDialog(this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}

}
