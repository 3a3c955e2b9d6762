/*
 * Searches the posts of one topic by title, sending a request as the user types. Every non-empty
 * text change resets to page 1 in replace mode and calls getData. Pull-down reloads page 1, and
 * pull-up moves to the next page and appends. getData sends user, topic, page and title, then on
 * success fills the shared list: it creates the adapter on the first success and otherwise
 * replaces or appends according to loadMode. PostCardAdapter renders rows from that list and, for
 * type 2 posts, extracts the summary text and image addresses from the raw content. Clearing the
 * field restores the placeholder layout and hides the results.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.article.Response;
import com.ixvitec.cin.gson.post.Cover;
import com.ixvitec.cin.gson.post.Data;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SeekCardActivity extends BaseActivity {
	private ListViewForScrollView mListView;
	/**
	 * Shared state: written by getData's success handler and read by PostCardAdapter on every
	 * bind.
	 */
	private List<Data> list = new ArrayList<Data>();
	/**
	 * Stays 0 when no user is logged in (id -1); getData reads the id from CINAPP again for the
	 * request itself.
	 */
	private int user_id;
	private String tid;
	/**
	 * Read in onSuccess to decide between replacing the list (1) and appending to it (2).
	 */
	private int loadMode;// 1:下拉2:上拉。
	/**
	 * Sent as the page parameter; reset to 1 for each new search or pull-down, and incremented
	 * before each pull-up request.
	 */
	private int page = 1;
	private final SimpleDateFormat df = new SimpleDateFormat(
			"MM-dd HH:mm");
	private EditText searchEditText;
	private PostCardAdapter mAdapter;
	private LinearLayout ll_background;//显示界面
	private PullToRefreshScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_card);
		init();
	}

	private void init() {
		ll_background=(LinearLayout) findViewById(R.id.ll_background);
		sv = (PullToRefreshScrollView) findViewById(R.id.sv);
		sv.setVisibility(View.GONE);
		// Enables both pull directions, which map to onPullDownToRefresh and onPullUpToRefresh
		// below.
		sv.setMode(PullToRefreshBase.Mode.BOTH);
		sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMode = 1;
				page = 1;
				getData(searchEditText.getText().toString());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMode = 2;
				page++;
				getData(searchEditText.getText().toString());
			}
		});

		if (CINAPP.getInstance().getUserId() != -1) {
			user_id = CINAPP.getInstance().getUserId();
		}
		// Topic id from the launching intent, sent with every request so the search stays within
		// that topic.
		tid = getIntent().getStringExtra("tid");
		mListView = (ListViewForScrollView) findViewById(R.id.mListView);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					ll_background.setVisibility(View.GONE);
					sv.setVisibility(View.VISIBLE);
					page = 1;
					loadMode = 1;// 新的搜索词：替换列表（列表未建时先建列表）
					getData(s.toString());
				}else{
					ll_background.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
				}
			}
		});
	}

	public void getData(String title) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("tid", tid);
		params.put("page", page);
		params.put("title", title);
		Log.i("aaa","user_id=="+user_id+"--tid=="+tid+"--page==--title=="+title);
		client.get("https://app.portal.example/index.php?s=/Api2/Topic/postList", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Both failure callbacks end the pull gesture; otherwise the refresh indicator
				// would stay visible.
				sv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				sv.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("topicpostlist", response.toString());
				Gson gson = new Gson();
				// The body is parsed twice: first into the article Response only to check the
				// code, then into the post Response that carries the item list.
				Response codeTemp = gson.fromJson(response.toString(), Response.class);
				if (codeTemp.getCode() == 200) {
					com.ixvitec.cin.gson.post.Response res = gson.fromJson(response.toString(), com.ixvitec.cin.gson.post.Response.class);
					if (res.getCode() == 200) {
						// The first success builds the adapter whatever loadMode is. After that,
						// mode 1 replaces the list and mode 2 appends; for example, 10 items plus
						// a 10-item page 2 gives 20 rows.
						if (mAdapter == null) {
							list.addAll(res.getData());
							mAdapter = new PostCardAdapter();
							mListView.setAdapter(mAdapter);
						} else if (loadMode == 1) { // 下拉
							list.clear();
							list.addAll(res.getData());
							mAdapter.notifyDataSetChanged();
						} else if (loadMode == 2) {
							list.addAll(res.getData());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				// Called even when the code is not 200, so the pull gesture always completes after
				// a successful HTTP reply.
				sv.onRefreshComplete();
			}
		});

	}

	// 列表项
	class PostItem {
		/**
		 * View holder, cached in each row's tag so the findViewById lookups happen once per
		 * inflated row.
		 */
		TextView authname, favirate, time, posttitle;
		Button posthonor;
		ImageView postvote;
	}

	// 列表适配器
	class PostCardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Log.e("aaa",list.size()+"111111111111111111111111");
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
			final PostItem postItem;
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
			// The image marker reflects the server's pics list; for type 2 posts it may be
			// overridden below by what is parsed from the content.
			if (list.get(position).getPics().size() > 0) {
				postItem.postvote.setVisibility(View.VISIBLE);
			} else {
				postItem.postvote.setVisibility(View.GONE);
			}
			postItem.posttitle.setText(list.get(position).getTitle());
			// Type 2 content is parsed only when it has line breaks. Brackets and "&quot;" are
			// stripped, then each line is scanned. Text before "&lt;" is collected, and the
			// address between "src='" and the next quote becomes a Cover (the 5 skips the length
			// of "src='"). For example, the line "hi&lt;img src='a.png'&gt;" yields text "hi\n"
			// and a cover for "a.png".
			if (list.get(position).getType() == 2) {
				String text = "";
				if (list.get(position).getContent().indexOf("\n") > -1) {
					String[] lines = list.get(position).getContent().replace("[", "").replace("]", "").replace("&quot;", "").split("\n");
					List<Cover> covers = new ArrayList<Cover>();
					for (int i = 0; i < lines.length; i++) {
						if (lines[i].indexOf("&lt;") > -1) {
							text += lines[i].substring(0, lines[i].indexOf("&lt;")) + "\n";
							Log.e(text, text);
						}
						if (lines[i].indexOf("src='") > -1 && lines[i].indexOf("'", lines[i].indexOf("src='") + 5) > -1) {
							Cover cover = new Cover();
							Log.e("url", lines[i].substring(lines[i].indexOf("src='") + 5, lines[i].indexOf("'", lines[i].indexOf("src='") + 5)));
							cover.setImg_url(lines[i].substring(lines[i].indexOf("src='") + 5, lines[i].indexOf("'", lines[i].indexOf("src='") + 5)));
							covers.add(cover);
						}
					}
					// The parsed covers are written back onto the list item, and the image marker
					// is reset to match them.
					list.get(position).setPics(covers);
					postItem.postvote.setVisibility(covers.size() > 0 ? View.VISIBLE : View.GONE);
				}
			}
			postItem.favirate.setText(list.get(position).getLikecount() + "");
			postItem.authname.setText(list.get(position).getUser_name());
			// utime is in seconds; appending "000" turns it into milliseconds, for example 1500
			// becomes 1500000, before it is formatted with df.
			postItem.time.setText(df.format(Long.parseLong(list.get(position).getUtime() + "000")));// 转换时间
			convertView.requestFocus();
			// position is final so the listener opens the post for the row it was bound to,
			// passing its id as "post".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SeekCardActivity.this, PostInfoActivity.class);
					intent.putExtra("post", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	// 图片List栏的GridView项
	class GvItem {
		ImageView topic_gv;
	}

	// 图片List栏的GridViewAdapter
	class ImageAdapter extends BaseAdapter {
		private List<Cover> mThumbIds;

		public ImageAdapter(List<Cover> mThumbIds) {
			super();
			this.mThumbIds = mThumbIds;
		}

		@Override
		public int getCount() {
			// Shows at most three thumbnails: 5 covers give 3 cells, and 2 covers give 2.
			return mThumbIds.size() > 3 ? 3 : mThumbIds.size();
		}

		@Override
		public Object getItem(int position) {
			return mThumbIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvItem gvItem;
			if (convertView == null) {
				gvItem = new GvItem();
				convertView = getLayoutInflater().inflate(R.layout.item_topic_gv, null);
				gvItem.topic_gv = (ImageView) convertView.findViewById(R.id.topic_gv);
				convertView.setTag(gvItem);
			} else {
				gvItem = (GvItem) convertView.getTag();
			}
			// Images load asynchronously into the holder's view with the shared list display
			// options; reused cells just receive a new request for their new position.
			ImageAware imageAware = new ImageViewAware(gvItem.topic_gv, false);
			ImageLoader.getInstance().displayImage((mThumbIds.get(position).getImg_url()), imageAware, Options.getListOptions());
			return convertView;
		}
	}
}
