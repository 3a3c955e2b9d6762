/*
 * Shows a list of picture urls in a ViewPager, starting at a given index, and keeps a text
 * indicator of the current page and the total in step with it. Each page is a bare ImageView
 * created on demand and filled through the shared ImageLoader with the list options. Pages the
 * pager drops are removed from the container.
 */
package com.ixvitec.cin.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.news.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The pictures of a post or an article in a pager (extras "image_urls" and "image_index"),
 * showing which of how many is on screen.
 */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count is the size of the url list, which is read once from the intent.
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(urls.get(position), image, Options.getListOptions());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so the shown number adds one: the third of five pages
				// reads 3 of 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
			}
		});
		// Defaults to the first picture when the extra is absent.
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Also set here because selecting index 0 on a fresh pager is no change, so onPageSelected
		// would not fire for it.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.size()));
	}
}
