/*
 * Requests topic suggestions for the current user and fills one fixed set of views with the first
 * suggested topic. initView binds the views and the image options, then starts the request. The
 * success callback parses the body twice: first for the status code, then as the topic list. Only
 * after that does it attach the container's click listener. Tapping the container opens
 * TopicActivity for that topic, so the listener exists only after a successful, non-empty reply.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.response.Root;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.gson.topic.Data;
import com.ixvitec.cin.news.Options;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 推荐话题
 *
 */
public class SuggestionActivity extends BaseActivity{
	
	/**
	 * Image loader display settings, taken from Options in initView.
	 */
	private DisplayImageOptions options;
	private ImageView topic_item_icon;
	private TextView topic_item_title,topic_item_focusnum,topic_item_postnum,topic_item_today_post;
	private RelativeLayout rrl_topic;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initView();
	}
    /**
     * 	初始化控件
     */
	private void initView() {
		// Must be set before the request starts, because the success callback passes these options
		// to displayImage.
		options = Options.getListOptions(); 
		topic_item_icon = (ImageView) findViewById(R.id.topic_item_icon);
		topic_item_title = (TextView) findViewById(R.id.topic_item_title);
		topic_item_focusnum = (TextView) findViewById(R.id.topic_item_focusnum);
		topic_item_postnum = (TextView) findViewById(R.id.topic_item_postnum);
		topic_item_today_post = (TextView) findViewById(R.id.topic_item_today_post);
		rrl_topic = (RelativeLayout)findViewById(R.id.rrl_topic);
		getNoFocusTopic();
	}
	/**
	 * 	初始化数据	
	 */
	private void getNoFocusTopic(){
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		// The parameter is named user_id here and carries the current user's id from the
		// application singleton.
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendclient.get("https://app.example/index.php?s=/Api2/topic/feedback",sendparams, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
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
						Log.e("aaa", response.toString());
						Gson gson = new Gson();
						// This first parse reads only the status; the same JSON is parsed again as
						// Root when the code is 200.
						WebResponse webResponse = gson.fromJson(response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Root root = gson.fromJson(response.toString(), Root.class);
							// An empty list leaves the views as laid out and attaches no click
							// listener.
							if (root.getData().size() == 0) {
								return;
							}
							// Only the item at index 0 is displayed; any further items are
							// ignored.
							ImageLoader.getInstance().displayImage(root.getData().get(0).getLogo(), topic_item_icon,options);
							topic_item_title.setText(root.getData().get(0).getTitle());
							topic_item_focusnum.setText(root.getData().get(0).getFocus_count()+"人已关注");
							topic_item_postnum.setText(root.getData().get(0).getPost_count()+"条帖子");
							// The inner parentheses evaluate the two counts first, so numeric
							// counts are added before being appended, e.g. 4 posts and 6 comments
							// show 10.
							topic_item_today_post.setText("今日   "+(root.getData().get(0).getToday_post_count()+ root.getData().get(0).getToday_post_comment()));
							// A separate Data copy of the first item, declared final so the click
							// listener can capture it.
							final Data data = new Data();
							data.setTitle(root.getData().get(0).getTitle());
							data.setLogo(root.getData().get(0).getLogo());
							data.setId(root.getData().get(0).getId());
							data.setFocus_count(root.getData().get(0).getFocus_count());
							data.setPost_count(root.getData().get(0).getPost_count());
							rrl_topic.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent =  new Intent();
									intent.setClass(SuggestionActivity.this, TopicActivity.class);
								    Bundle bundle = new Bundle();
								    // The topic id travels as a Serializable under "tid", and
								    // isFocus is always sent as 0.
								    bundle.putSerializable("tid", data.getId());
								   bundle.putInt("isFocus",0);
								    intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					}


				});
	}
}
