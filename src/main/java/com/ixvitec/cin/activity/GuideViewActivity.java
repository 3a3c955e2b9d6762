/*
 * Marks the guide as seen and shows three swipeable GuideViewFragment pages, each given its
 * position through the "num" argument.
 */
package com.ixvitec.cin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

/**
 * The guide shown on the first launch: three pages of GuideViewFragment.
 */
public class GuideViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		// Stored on creation rather than when the guide is left, so leaving early still counts as
		// having seen it.
		CINAPP.getInstance().setFirstFlag(1);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = new GuideViewFragment();
				Bundle bundle = new Bundle();
				// Positions 0 to 2 travel as the strings "0" to "2".
				bundle.putString("num", String.valueOf(position));
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
	}
}
