/*
 * Shows a menu of four buttons, all handled by a single onClick that switches on the view id.
 * Subscribe opens SubscribeActivity when the stored user id is not -1, and LoginActivity
 * otherwise. Each of the other three opens WebsActivity with a fixed title and URL passed as
 * extras.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

public class FoundFragment extends Fragment implements View.OnClickListener{

	private View view;
	
	private Button btn_subscribe;//订阅
	private Button btn_animation;
	private Button btn_specialist;
	private Button btn_enterprise;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_found, container,false);
		init(view);
		return view;
	}
	
	private void init(View view) {
		btn_subscribe = (Button) view.findViewById(R.id.btn_subscribe);
		btn_subscribe.setOnClickListener(this);
		btn_animation = (Button) view.findViewById(R.id.btn_animation);
		btn_animation.setOnClickListener(this);
		btn_specialist = (Button) view.findViewById(R.id.btn_specialist);
		btn_specialist.setOnClickListener(this);
		btn_enterprise = (Button) view.findViewById(R.id.btn_enterprise);
		btn_enterprise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_subscribe:
			// A user id of -1 means no one is logged in, so the user is sent to log in instead of
			// to subscriptions.
			if(-1 != CINAPP.getInstance().getUserId()){//登录
				startActivity(new Intent(getActivity() , SubscribeActivity.class));
			}
			else{
				startActivity(new Intent(getActivity() , LoginActivity.class));
			}
			break;

		case R.id.btn_animation:
			// WebsActivity receives the page to show through its "title" and "url" extras.
			Intent animationPage = new Intent(getActivity() , WebsActivity.class);
			animationPage.putExtra("title" , "\u5316\u5de5\u52a8\u753b");
			animationPage.putExtra("url" , "https://app.example/index.php/Home/Animate/cate");
			startActivity(animationPage);
			break;
		case R.id.btn_specialist:
			Intent specialistPage = new Intent(getActivity() , WebsActivity.class);
			specialistPage.putExtra("title" , "\u4e13\u5bb6\u56e2");
			specialistPage.putExtra("url" , "https://app.example/index.php/Home/Proff/cate");
			startActivity(specialistPage);
			break;
		case R.id.btn_enterprise:
			Intent enterprisePage = new Intent(getActivity() , WebsActivity.class);
			enterprisePage.putExtra("title" , "\u8bbe\u8ba1\u9662");
			enterprisePage.putExtra("url" , "https://app.example/index.php/Home/Company/cate");
			startActivity(enterprisePage);
			break;
		default:
			break;
		}
	}
	
	
}
