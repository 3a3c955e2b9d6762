/*
 * Shows a media account's profile for the "media_id" extra. onCreate binds the views, reads the id
 * and posts it to the detail endpoint, and a 200 reply fills in the avatar, name, summary, id and
 * phone text. The back image closes the screen, while go_tv opens MainActivity and closes this
 * one.
 */
package com.ixvitec.cin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvitec.cin.R;
import com.ixvitec.cin.bean.UserBean;
import com.ixvitec.cin.bean.UserBeanResponse;
import com.ixvitec.cin.news.Options;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserActivity extends Activity implements View.OnClickListener {

	private String media_id;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	ImageView back_iv,user_image;
	TextView id,tel,name,jieshoa,go_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity);
		initView();
		// Read after initView but before getDetail, because the request body uses this field.
		media_id = getIntent().getStringExtra("media_id");
		getDetail();
	}

	private void initView() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		user_image = (ImageView) findViewById(R.id.user_image);
		name = (TextView) findViewById(R.id.name_tv);
		jieshoa = (TextView) findViewById(R.id.jieshao_tv);
		id = (TextView) findViewById(R.id.id_tv);
		tel = (TextView) findViewById(R.id.tel_tv);
		go_tv = (TextView) findViewById(R.id.go_tv);
		go_tv.setOnClickListener(this);
		
	}
	
	public void getDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("media_id", media_id);
		client.post("https://api.example/index.php?s=/Api2/Media/getdetail", params,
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
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						UserBeanResponse responseJson = gson.fromJson(response.toString(), UserBeanResponse.class);
						// Only code 200 updates the screen; any other code leaves the layout's
						// defaults in place.
						if (responseJson.getCode() == 200) {
							UserBean userBean = new UserBean();
							// The numeric id is stored as text in the bean but is not shown; the
							// id view receives media_id below.
							userBean.setId(responseJson.getData().getId()+"");
							userBean.setAvatar(responseJson.getData().getAvatar());
							userBean.setMedia_id(responseJson.getData().getMedia_id());
							userBean.setMedia_name(responseJson.getData().getMedia_name());
							userBean.setSummary(responseJson.getData().getSummary());
							userBean.setTel(responseJson.getData().getTel());
							
							// The avatar loads asynchronously through the shared ImageLoader with
							// the list display options.
							imageLoader.displayImage(userBean.getAvatar(), user_image, Options.getListOptions());
							name.setText(userBean.getMedia_name());
							jieshoa.setText(userBean.getSummary());
							id.setText(userBean.getMedia_id());
							tel.setText(userBean.getTel());
						}
					}

					
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		// Finishing after starting MainActivity drops this screen from the back stack, so pressing
		// back from the main screen does not return here.
		case R.id.go_tv:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
