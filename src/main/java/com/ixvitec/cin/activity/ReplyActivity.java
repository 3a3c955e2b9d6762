/*
 * Sends a comment on a topic to the server and returns the points it earned to the caller. The
 * server must answer with code 200 for this to happen. The target post and the optional parent
 * comment come from the launching intent, and the user id comes from CINAPP. Any other code only
 * shows the server's message and keeps the screen open, so the text can be sent again.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.post.ext.WebResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A reply to a post (extra "postid"), or to one of its comments (extra "comment_id"): sends the
 * text and returns "num", the points it earned.
 */
public class ReplyActivity extends BaseActivity {
	private EditText et_send;
	private int postid;
	private int comment_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		// 0 stands for a missing extra; a comment_id of 0 means the reply is to the post itself.
		postid = getIntent().getIntExtra("postid", 0);
		comment_id = getIntent().getIntExtra("comment_id", 0);
		et_send = (EditText) findViewById(R.id.et_send);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(et_send.getText().toString().trim());
			}
		});
	}

	private void send(String comment) {
		// The text is trimmed before this check, so whitespace-only input is refused with a toast
		// and nothing is sent.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, "请填写评论内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends -1 when no user is signed in, since that is CINAPP's default.
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("post_id", postid);
		// For a reply to the post itself, the parameter is left out rather than sent as 0.
		if (comment_id != 0) {
			params.put("comment_id", comment_id);
		}
		params.put("comment", comment);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/comment", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The JSON is parsed into WebResponse through its string form, and its msg is
				// shown whatever the code.
				WebResponse webResponse = new Gson().fromJson(response.toString(), WebResponse.class);
				Toast.makeText(ReplyActivity.this, webResponse.getMsg(), Toast.LENGTH_SHORT).show();
				if (webResponse.getCode() == 200) {
					Intent data = new Intent();
					// The score travels as a string extra: a score of 5 arrives as "5".
					data.putExtra("num", webResponse.getExt().getScore() + "");
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
