/*
 * Shows one topic, chosen by the integer extra "tid": its title, its summary, a list of moderators
 * and a list of self-nominated moderators, plus an apply button whose state comes from the server.
 * Each onResume fires two independent GET requests. One fills the title, summary and apply status.
 * The other replaces bigList and smallList, which the two inner adapters read on every call.
 * Tapping apply opens TopicApplyActivity with the same tid, and returning runs onResume again, so
 * both lists and the button are refreshed.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.moderator.Data;
import com.ixvitec.cin.gson.moderator.Moderator;
import com.ixvitec.cin.gson.moderator.Response;
import com.ixvitec.cin.gson.moderator.SmallModerator;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.gson.topic.ResponseObject;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 话题详情
 * 
 */
@SuppressLint("NewApi")
public class TopicInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Topic id from the launching Intent, or 0 when the extra is absent; it is sent as "id" to the
	 * topic-info call and as "tid" to the moderator call.
	 */
	private int tid;

	private TextView title_txt;// 标题
	private TextView content_txt;// 描述

	private ListViewForScrollView lv_moderator;// 话题版主列表
	private ListViewForScrollView lv_moderator_small;// 话题自荐版主列表

	private BigAdapter bigAdapter;
	private SmallAdapter smallAdapter;

	/**
	 * The adapters keep no copies; they read these two fields directly, so swapping the references
	 * in the moderator callback and then notifying is enough to change what is shown.
	 */
	private List<Moderator> bigList = new ArrayList<Moderator>();
	private List<SmallModerator> smallList = new ArrayList<SmallModerator>();
	private Button btn_apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_info);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the page each time it returns to the
		// foreground, for example after coming back from TopicApplyActivity.
		getData();
	}

	private void initView() {
		tid = this.getIntent().getIntExtra("tid", 0);

		title_txt = (TextView) findViewById(R.id.title_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);

		lv_moderator = (ListViewForScrollView) findViewById(R.id.lv_moderator);
		bigAdapter = new BigAdapter();
		lv_moderator.setAdapter(bigAdapter);

		lv_moderator_small = (ListViewForScrollView) findViewById(R.id.lv_moderator_small);
		smallAdapter = new SmallAdapter();
		lv_moderator_small.setAdapter(smallAdapter);

		btn_apply = (Button) findViewById(R.id.btn_apply);
	}

	private void initData() {
		getData();
	}

	/**
	 * Starts two requests on separate clients with no ordering between them. Their handlers only
	 * ever disable the apply button and never re-enable it, so whichever reply lands first, a
	 * disabled state set by either one stays.
	 */
	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		Log.e("topicinforequest", CINAPP.getInstance().getUserId() + "+" + tid);
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", tid);
		client.get("https://api.example/index.php?s=/Api2/Topic/topicInfo ", params,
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
						com.umeng.socialize.utils.Log.e("topicinfo", response.toString());
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						// Other codes leave title, summary and button untouched; the body is
						// parsed twice, once for the code and once into the full topic object.
						if (webResponse.getCode() == 200) {
							ResponseObject responseJson = gson.fromJson(
									response.toString(), ResponseObject.class);
							title_txt.setText(responseJson.getData().getTitle());
							content_txt.setText(responseJson.getData()
									.getSummary());
							// apply_status 0 shows the under-review text and 1 the approved text,
							// both with the same drawable and clicks disabled; any other value
							// leaves the button unchanged.
							switch (responseJson.getData().getApply_status()) {
							case 0:
								btn_apply.setClickable(false);
								btn_apply.setText("正在审核中");
								btn_apply
										.setBackground(getResources()
												.getDrawable(
														R.drawable.circle_corner_btn_apply));
								break;
							case 1:
								btn_apply.setClickable(false);
								btn_apply.setText("已通过申请");
								btn_apply
										.setBackground(getResources()
												.getDrawable(
														R.drawable.circle_corner_btn_apply));
								break;
							}
						}
					}
				});

		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("tid", tid);
		sendclient.get("https://api.example/index.php?s=/Api2/Topic/moderator", sendparams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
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
						super.onSuccess(statusCode, headers, response);
						com.umeng.socialize.utils.Log.e("getNoFocusTopic", response.toString());
						// Both lists are emptied before parsing, so a non-200 reply leaves both
						// lists empty when the adapters are notified below.
						bigList.clear();
						smallList.clear();
						Gson gson = new Gson();
						Response moderatorResponse = gson.fromJson(
								response.toString(), Response.class);
						if (moderatorResponse.getCode() == 200) {
							Data data = moderatorResponse.getData();
							// The field references are replaced by the parsed lists rather than
							// filled in; the adapters pick this up because they read the fields on
							// each call.
							bigList = data.getModerator();
							smallList = data.getSmall_moderator();
							// If the current user is among the self-nominated moderators, the
							// button switches to the approved state even if topic info said
							// otherwise; the loop continues after a match, which only repeats the
							// same settings.
							for (int i = 0; i < smallList.size(); i++) {
								SmallModerator sm = smallList.get(i);
								if (sm.getUser_id() == CINAPP.getInstance()
										.getUserId()) {
									btn_apply.setClickable(false);
									btn_apply.setText("已通过申请");
									btn_apply
											.setBackground(getResources()
													.getDrawable(
															R.drawable.circle_corner_btn_apply));
								}
							}
						}
						bigAdapter.notifyDataSetChanged();
						smallAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the application screen for this topic; no result is read back, and the refresh comes
	 * from onResume.
	 */
	public void apply(View v) {
		Intent intent = new Intent();
		intent.setClass(TopicInfoActivity.this, TopicApplyActivity.class);
		intent.putExtra("tid", tid);
		startActivity(intent);
	}

	/**
	 * Maps bigList onto item_moderator rows showing avatar and username, with the position used as
	 * the item id.
	 */
	private class BigAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bigList.size();
		}

		@Override
		public Object getItem(int position) {
			return bigList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Moderator data = bigList.get(position);
			TopicItem topicItem;
			// A null convertView means a new row, so the layout is inflated and its views are
			// cached in a TopicItem tag; a recycled row reuses the cached holder.
			if (convertView == null) {
				topicItem = new TopicItem();
				convertView = LayoutInflater.from(TopicInfoActivity.this)
						.inflate(R.layout.item_moderator, null);
				topicItem.icon = (RoundImageView) convertView
						.findViewById(R.id.icon);
				topicItem.title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(topicItem);
			} else
				topicItem = (TopicItem) convertView.getTag();
			ImageLoader.getInstance().displayImage(data.getAvatar(),
					topicItem.icon);
			topicItem.title.setText(data.getUsername());
			return convertView;
		}
	}

	/**
	 * Same as BigAdapter, but over smallList with the item_moderator_small row layout.
	 */
	private class SmallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return smallList.size();
		}

		@Override
		public Object getItem(int position) {
			return smallList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SmallModerator data = smallList.get(position);
			TopicItem topicItem;
			if (convertView == null) {
				topicItem = new TopicItem();
				convertView = LayoutInflater.from(TopicInfoActivity.this)
						.inflate(R.layout.item_moderator_small, null);
				topicItem.icon = (RoundImageView) convertView
						.findViewById(R.id.icon);
				topicItem.title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(topicItem);
			} else
				topicItem = (TopicItem) convertView.getTag();
			ImageLoader.getInstance().displayImage(data.getAvatar(),
					topicItem.icon);
			topicItem.title.setText(data.getUsername());
			return convertView;
		}
	}

	/**
	 * View holder shared by both adapters; both row layouts must provide the icon and title ids.
	 */
	class TopicItem {
		RoundImageView icon;
		TextView title;
	}
}
