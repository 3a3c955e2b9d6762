package com.ixvitec.cin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.cin.R;

/**
 * My favourites: two tabs, each putting its FavoriteFragment ("num" "0": the articles and posts I
 * collected, "1": the posts I collected) in place of the other. The fragment takes the title bar's
 * tv_edit when its view is made, so the one shown owns it.
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_edit, tv_notice, tv_message;
	private ImageView img_notice, img_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_message = (TextView) findViewById(R.id.tv_message);
		img_notice = (ImageView) findViewById(R.id.img_notice);
		img_message = (ImageView) findViewById(R.id.img_message);
		findViewById(R.id.ll_notice).setOnClickListener(this);
		findViewById(R.id.ll_message).setOnClickListener(this);
		show(0);
	}

	@Override
	public void onClick(View v) {
		show(v.getId() == R.id.ll_notice ? 0 : 1);
	}

	private void show(int num) {
		tv_edit.setText(R.string.txt_edit);
		tv_notice.setTextColor(getResources().getColor(num == 0 ? R.color.img2 : R.color.img3));
		img_notice.setImageResource(num == 0 ? R.color.img2 : R.color.img1);
		tv_message.setTextColor(getResources().getColor(num == 1 ? R.color.img2 : R.color.img3));
		img_message.setImageResource(num == 1 ? R.color.img2 : R.color.img1);
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle bundle = new Bundle();
		bundle.putString("num", num + "");
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
}
