/*
 * Collects a reason, a phone number and a QQ number for an application tied to a topic id from the
 * launching intent, then posts them to the server. apply checks the three fields in order and
 * shows a toast for the first one that fails, sending nothing in that case. Only when all three
 * pass does it post. A 200 reply shows the server's message and closes the screen; any other code
 * shows the message and keeps the form open for another try.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 申请论坛
 *
 */
@SuppressLint("NewApi")
public class TopicApplyActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_txt;
	
	/**
	 * Topic id read from the launching intent's "tid" extra; it is 0 when the extra is absent.
	 */
	private int tid;
	private EditText et_reason,et_phone,et_QQ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_apply);
		initView();
	}

	private void initView() {
		tid =  getIntent().getIntExtra("tid", 0);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_QQ = (EditText) findViewById(R.id.et_QQ);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
       default:
	    	break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Takes a View, matching the signature of a click handler; the checks run in order and stop at
	 * the first field that fails.
	 */
	public void apply(View v){
	
		if (TextUtils.isEmpty(et_reason.getText().toString())) {
			Toast.makeText(this, R.string.reason_is_wrong, Toast.LENGTH_SHORT).show();;
		} else if (!CommonUtils.isMobileNO(et_phone.getText().toString())) {// 验证手机号码
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();;
		} else if (TextUtils.isEmpty(et_QQ.getText().toString())) {
			Toast.makeText(this, "请输入您的QQ号", Toast.LENGTH_SHORT).show();;
		}else{
			
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
            Log.e("applyrequest", CINAPP.getInstance().getUserId()+"+"+tid+"+"+et_reason.getText().toString());
			// Fields are sent as user_id, tid, remark, qq and mobile, with the text exactly as
			// typed and no trimming.
			params.put("user_id",CINAPP.getInstance().getUserId());
			params.put("tid", tid);
			params.put("remark", et_reason.getText().toString());
			params.put("qq", et_QQ.getText().toString());
			params.put("mobile", et_phone.getText().toString());
			client.post("https://app.example/index.php?s=/Api2/Topic/applyForumer", params,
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
							com.umeng.socialize.utils.Log.e("response",response.toString());
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							WebResponse webResponse = gson.fromJson(
									response.toString(),
									WebResponse.class);
							// On 200 the activity finishes right after the toast; otherwise it
							// stays open so the user can correct the form and submit again.
							if (webResponse.getCode() == 200) {
								Toast.makeText(TopicApplyActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
								TopicApplyActivity.this.finish();
								
							} else {
								Toast.makeText(TopicApplyActivity.this, webResponse.getMsg(), Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

}
