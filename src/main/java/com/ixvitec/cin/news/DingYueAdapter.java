/*
 * Binds a list of subscription entries to list rows showing media name, last title, an unread
 * badge, the last update time and an avatar. Tapping a row opens DingYueListActivity for that
 * media. Rows are recycled through a ViewHolder kept as the view's tag, so each bind must reset
 * every field, including the badge's visibility. Avatars load through the shared ImageLoader using
 * the list display options.
 */
package com.ixvitec.cin.news;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.DingYueListActivity;
import com.ixvitec.cin.bean.DingYueEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DingYueAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<DingYueEntity> newsList;
	LayoutInflater inflater = null;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Formats as month-day hour:minute in the device's default locale and time zone; the seconds
	 * and year are dropped.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");

	public DingYueAdapter(Activity activity,
			ArrayList<DingYueEntity> newsList) {
		super();
		this.activity = activity;
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public DingYueEntity getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be in range.
		return newsList == null || newsList.size() == 0 ? null : newsList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mHolder;
		// Inflates and looks up child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_dingyue, null);
			mHolder = new ViewHolder();
			mHolder.item_naem = (TextView) view.findViewById(R.id.name_tv);
			mHolder.item_title = (TextView) view.findViewById(R.id.title_tv);
			mHolder.num_tv = (TextView) view.findViewById(R.id.num_tv);
			mHolder.left_image = (ImageView) view
					.findViewById(R.id.dingyue_image);
			mHolder.list_item_time = (TextView) view.findViewById(R.id.time_tv);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// final so the click listener below can capture this row's entry.
		final DingYueEntity news = getItem(position);
		mHolder.item_title.setText(news.getLast_title());
		mHolder.item_naem.setText(news.getMedia_name());
		// The unread count arrives as a string that must parse as an int. Example: "5" shows 5,
		// "150" shows 99+, and "0" hides the badge.
		if (Integer.parseInt(news.getNo_read_count()) > 0) {
			mHolder.num_tv.setVisibility(View.VISIBLE);
			mHolder.num_tv.setText(Integer.parseInt(news.getNo_read_count()) > 99 ? "99+"
					: news.getNo_read_count());
		} else {
			mHolder.num_tv.setVisibility(View.GONE);
		}

		// 时间戳为秒，补 "000" 转为毫秒
		mHolder.list_item_time.setText(df.format(Long
				.parseLong(news.getLast_time() + "000")));
		imageLoader.displayImage(news.getAvatar(), mHolder.left_image, options);

		// Each bind sets a new listener that replaces the recycled row's old one, so a tap opens
		// the media of the row's current position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, DingYueListActivity.class);
				intent.putExtra("media_id", news.getMedia_id());
				// isFocus is always sent as 1, whatever the entry holds.
				intent.putExtra("isFocus", 1);
				Log.e("aaa", news.getMedia_id()+"111111111111111111111111111");
				activity.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView left_image;
		TextView item_naem;
		TextView item_title;
		TextView num_tv;
		TextView list_item_time;
	}

}
