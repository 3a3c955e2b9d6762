/*
 * Shows the current user's subscriptions in a pull-to-refresh list, loaded by a server request
 * keyed by the user id. init wires the list so that pulling in either direction calls
 * getDingyueData, and it also calls it once on creation. Each load first opens a modal dialog. The
 * success callback then rebuilds dingyueList and refreshes the adapter bound to it. Both the
 * success and failure callbacks stop the refresh indicator and dismiss the dialog.
 */
package com.ixvitec.cin.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.bean.DingYueEntity;
import com.ixvitec.cin.gson.article.DingYueResponse;
import com.ixvitec.cin.news.DingYueAdapter;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 我的订阅
 *
 */
public class SubscribeActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Only ever cleared and refilled, never reassigned, so the object handed to the adapter on the
	 * first load is the same one that later loads fill.
	 */
	private ArrayList<DingYueEntity> dingyueList = new ArrayList<DingYueEntity>();
	/**
	 * Refers to the most recently opened loading dialog; openLoading replaces it, and each
	 * callback dismisses whatever it refers to at that moment.
	 */
	private CustomDialog customDialog;
	private ListView mListView;
	/**
	 * Stays null until the first successful load creates it.
	 */
	private DingYueAdapter dingYueAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe);
		init();
	}
	
	private void init() {
		mPullRefreshListView  = (PullToRefreshListView) findViewById(R.id.prlv);
		// Mode BOTH enables pulling down and pulling up, and both handlers below run the same full
		// reload, so pulling up fetches the whole list again rather than a further page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setAlwaysDrawnWithCacheEnabled(true);
		mPullRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					 @Override
					 public void onPullDownToRefresh(
					 PullToRefreshBase<ListView> refreshView) {
					 getDingyueData();
					 }

					 @Override
					 public void onPullUpToRefresh(
					 PullToRefreshBase<ListView> refreshView) {
					 getDingyueData();
					 }
				});
		// This inner ListView is what receives the adapter and the transparent selector.
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Initial load; openLoading runs synchronously inside this call, so customDialog is set
		// before either callback can dismiss it.
		getDingyueData();
	}
	private void getDingyueData(){
		openLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The user id from the application singleton is the only query parameter.
		params.put("uid",CINAPP.getInstance().getUserId());
		client.get("https://app.example/index.php?s=/Api2/Media/getlist", params, new JsonHttpResponseHandler(){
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
				// When the code is not 200, the list and adapter are left untouched, but the
				// refresh indicator and dialog are still closed below.
				DingYueResponse responseJson = gson.fromJson(response.toString(), DingYueResponse.class);
				if(responseJson.getCode()==200){
					// Clearing first means an empty data array empties the list, e.g. 3 old rows
					// and 0 returned items leave 0 rows shown.
					dingyueList.clear();
					// Each returned item is copied field by field into a new DingYueEntity.
					for(int i=0; i<responseJson.getData().size(); i++){
						DingYueEntity news = new DingYueEntity();
						news.setId(responseJson.getData().get(i).getId());
						news.setMedia_id(responseJson.getData().get(i).getMedia_id());
						news.setUser_id(responseJson.getData().get(i).getUser_id());
						news.setAvatar(responseJson.getData().get(i).getAvatar());
						news.setCategory_id(responseJson.getData().get(i).getCategory_id());
						news.setMedia_name(responseJson.getData().get(i).getMedia_name());
						news.setTel(responseJson.getData().get(i).getTel());
						news.setCategory(responseJson.getData().get(i).getCategory());
						news.setLast_time(responseJson.getData().get(i).getLast_time());
						news.setLast_title(responseJson.getData().get(i).getLast_title());
						news.setNo_read_count(responseJson.getData().get(i).getNo_read_count());
						dingyueList.add(news);
					}
					Log.i("info", dingyueList.size()+"xxxxxxxxxxxx");
					// The adapter is attached only once; later loads just notify it.
					if(dingYueAdapter ==null){    
						dingYueAdapter = new DingYueAdapter(SubscribeActivity.this, dingyueList);
						mListView.setAdapter(dingYueAdapter);
					}
					dingYueAdapter.notifyDataSetChanged();
				}
				// Runs whatever the code was, so the pull indicator always stops after a parsed
				// reply.
				mPullRefreshListView.onRefreshComplete();
				customDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mPullRefreshListView.onRefreshComplete();
				customDialog.dismiss();
			}
		}); 
	}
	
	public void openLoading() {
		customDialog = new CustomDialog(SubscribeActivity.this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}
}
