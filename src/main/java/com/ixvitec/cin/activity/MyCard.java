/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, loaded page by page from the
 * server. Pulling down reloads page 1, and pulling up appends the next page. Every load adds to
 * one shared list, which the adapter reads and which the row, edit and delete handlers index by
 * position. Delete sends a POST and then reloads from page 1. When a detail screen returns a
 * nonzero "num", a one-second popup shows it as a signed value.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.post.Data;
import com.ixvitec.cin.gson.post.ext.WebResponse;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCard extends BaseActivity {

	/**
	 * Page number of the last request, starting at 1. A pull-up raises it before requesting, and
	 * loadFailed lowers it again if that request fails.
	 */
	private int page = 1;
	private int num;
	private ListViewForScrollView mListView;
	private MyAdapter myAdapter;
	private PullToRefreshScrollView sv;
	private RequestQueue requestQueue;
	/**
	 * Stays 1 until the first response of any kind arrives, then becomes 2, which turns on the
	 * reload in onResume.
	 */
	private int loadState =1;

	@SuppressLint("SimpleDateFormat")
	final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Every loaded post, in server order. Adapter positions and click handlers index straight into
	 * it.
	 */
	private List<Data> list = new ArrayList<Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate this is still 1, so the load already started by
		// initView is not sent twice. Later resumes, such as returning from the edit screen,
		// reload from page 1.
		if(loadState==2){
			// The list is cleared first because getCate appends. Without this, page 1 would be
			// added after the posts already shown.
			list.clear();
			page = 1;
			getCate("https://app.example/index.php?s=/Api2/User/mytopic/user_id/" + CINAPP.getInstance().getUserId()
				+ "/page/" + page);
		}
	}
	
	private void initView() {
		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		sv.setMode(PullToRefreshBase.Mode.BOTH);
		sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				page = 1;
				list.clear();
				getCate("https://app.example/index.php?s=/Api2/User/mytopic/user_id/" + CINAPP.getInstance().getUserId()
						+ "/page/" + page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: once pages 1 and 2 are shown, page is 2. A pull-up asks for page 3 and
				// appends it, and if that fails, loadFailed sets page back to 2.
				page += 1;
				getCate("https://app.example/index.php?s=/Api2/User/mytopic/user_id/" + CINAPP.getInstance().getUserId()
						+ "/page/" + page);
			}

		});

		mListView = (ListViewForScrollView) findViewById(R.id.mListView);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// The first request has no page segment. page already holds 1, so the first pull-up asks
		// for page 2.
		getCate("https://app.example/index.php?s=/Api2/User/mytopic/user_id/" + CINAPP.getInstance().getUserId());
	}

	/**
	 * Sends a GET through a Volley queue, created on the first call. A code-200 reply appends its
	 * data, and anything else goes to loadFailed. Because results are appended, callers that want
	 * a fresh list clear it before calling.
	 */
	private void getCate(String url) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Set before the code is checked, so a refused reply also counts as loaded
						// for onResume.
						loadState = 2;
						Gson gson = new Gson();
						com.ixvitec.cin.gson.post.Response postResponse = gson.fromJson(response,
								com.ixvitec.cin.gson.post.Response.class);
						if (postResponse.getCode() == 200) {
							list.addAll(postResponse.getData());
							myAdapter.notifyDataSetChanged();
							sv.onRefreshComplete();
						} else {
							loadFailed();
						}
						// Item clicks are only wired up after a response arrives. A tap opens the
						// post's detail screen with request code 1001, whose result
						// onActivityResult reads.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(MyCard.this,
										PostInfoActivity.class);
								intent.putExtra("post", list.get(position)
										.getId());
								startActivityForResult(intent,1001);
							}
						});
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", "---------------------------失败" + error);
						loadFailed();
					}
				});
		requestQueue.add(stringRequest);
	}

	/**
	 * A load that failed or was refused: the list shows what it holds (a reload cleared it), the
	 * spinner stops, and a pull-up's page is given back.
	 */
	private void loadFailed() {
		myAdapter.notifyDataSetChanged();
		sv.onRefreshComplete();
		if (page > 1) {
			page -= 1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue exists by this point, because initView always calls getCate.
		requestQueue.stop();
	}

	/**
	 * Reads directly from the activity's list. getItem returns null, so every handler looks posts
	 * up by position in list.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A row view is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder tag so later calls skip findViewById.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyCard.this).inflate(
						R.layout.item_mycard, null);
				mHolder.authicon = (RoundImageView) convertView
						.findViewById(R.id.authicon);
				mHolder.username = (TextView) convertView
						.findViewById(R.id.username);
				mHolder.authname = (TextView) convertView
						.findViewById(R.id.authname);
				mHolder.posttime = (TextView) convertView
						.findViewById(R.id.posttime);
				mHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				mHolder.tv_edit = (TextView) convertView
						.findViewById(R.id.tv_edit);
				mHolder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// An avatar image is requested only when the post has a non-empty avatar URL.
			if (!TextUtils.isEmpty(list.get(position).getAvatar())) {
				ImageLoader.getInstance().displayImage(
						list.get(position).getAvatar(), mHolder.authicon,
						Options.getListOptions());
			}
			mHolder.username.setText(list.get(position).getUser_name());
			mHolder.authname.setText(list.get(position).getTopic_title());
			// utime is in seconds; appending "000" turns it into milliseconds
			mHolder.posttime.setText(df.format(Long.parseLong(list.get(position).getUtime() + "000")));
			mHolder.tv_content.setText(list.get(position).getTitle());
			mHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCard.this, PostActivity2.class);
					// Ids are passed as strings, using + "" to convert them.
					intent.putExtra("id", list.get(position).getId() + "");
					intent.putExtra("tid", list.get(position).getTid() + "");
					// onActivityResult acts only on code 1001, so an edit shows up through the
					// onResume reload instead.
					startActivityForResult(intent, 1005);
				}
			});
			
			mHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletes at once, with no confirmation. deletepost reloads the list if the
					// server accepts it.
					deletepost(list.get(position).getId());
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundImageView authicon;
			TextView username;
			TextView authname;
			TextView posttime;
			TextView tv_content;
			TextView tv_edit;
			TextView tv_delete;

		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001){
			// The result arrives as a string and is parsed here. A value of 0 shows no popup.
			num = Integer.parseInt(data.getStringExtra("num"));
			if(num == 0){
				return;
			}
			getPopupWindow(MyCard.this,num);
		}
	}
	
	public void getPopupWindow(Context context, int num) {
		final View contentView = LayoutInflater.from(context).inflate(
				R.layout.animation_pop, null);
		TextView tv_money = (TextView) contentView.findViewById(R.id.tv_money);
		String numText = "";
		// Example: 5 shows "+5" and -3 shows "-3". Zero would leave the text empty, but the caller
		// never passes 0.
		if (num > 0) {
			numText = "+" + num;
		} else if (num < 0) {
			numText = "" + num;
		}

		tv_money.setText(numText);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Turned off so the popup neither takes focus nor blocks touches while it is shown.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.circle_corner_et4));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation((View) findViewById(R.id.sv), Gravity.CENTER, 0, 0);

		// Runs on the looper of the thread calling this method, which is the main thread when
		// called from onActivityResult. The popup closes itself after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 1000);
	}
	
	/**
	 * Posts the user id, the post id and is_topic=1 to the delete endpoint. The server's message
	 * is shown in either outcome.
	 */
	private void deletepost(int id){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", id);
		params.put("is_topic", 1);
		client.post("https://app.example/index.php?s=/Api2/Topic/deletecomment", params, new JsonHttpResponseHandler() {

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
				WebResponse webResponse = gson.fromJson(response.toString(),
						WebResponse.class);
				// On success, the list is reloaded from page 1, so the deleted post disappears and
				// paging starts over.
				if (webResponse.getCode() == 200) {
					Toast.makeText(getApplicationContext(),
							webResponse.getMsg(), Toast.LENGTH_LONG).show();
					page = 1;
					list.clear();
					getCate("https://app.example/index.php?s=/Api2/User/mytopic/user_id/" + CINAPP.getInstance().getUserId()
							+ "/page/" + page);
				}else{
					Toast.makeText(getApplicationContext(),
							webResponse.getMsg(), Toast.LENGTH_LONG).show();
				}

			}
		});
	}
}
