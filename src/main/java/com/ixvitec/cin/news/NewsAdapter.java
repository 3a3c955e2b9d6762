/*
 * Feeds an AdapterView with NewsEntity rows from a list the caller owns. Each row view's widgets
 * are reused through a ViewHolder kept in the row's tag. getView fills the texts and formats the
 * publish time. It then picks one of three picture layouts, hides the other two, and loads
 * pictures through the shared ImageLoader with the list options. A tap starts the article screen
 * with the entity's id. The list is held, not copied, so after changing it the caller needs
 * notifyDataSetChanged for the view to follow.
 */
package com.ixvitec.cin.news;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.ArtileActivity;
import com.ixvitec.cin.bean.NewsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The article rows: title, source, comment count and time, with one wide picture when the entity
 * is large, three small ones when it has three, else one at the side; a tap opens the article.
 */
public class NewsAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<NewsEntity> newsList;
	LayoutInflater inflater;
	DisplayImageOptions options = Options.getListOptions();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Month-day and 24-hour time with no year, e.g. 03-05 14:07, in the device's default time
	 * zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");

	public NewsAdapter(Activity activity, ArrayList<NewsEntity> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsEntity getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are added or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the findViewById lookups run
		// once per row view, not on every bind.
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout_ attributes are not
			// applied from a container.
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.source = (TextView) convertView.findViewById(R.id.item_source);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.time = (TextView) convertView.findViewById(R.id.publish_time);
			holder.large = (ImageView) convertView.findViewById(R.id.large_image);
			holder.threeLayout = convertView.findViewById(R.id.item_image_layout);
			holder.three = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.item_image_0),
					(ImageView) convertView.findViewById(R.id.item_image_1),
					(ImageView) convertView.findViewById(R.id.item_image_2) };
			holder.right = (ImageView) convertView.findViewById(R.id.right_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's entity. The listener is replaced
		// on every bind, so a recycled row opens its current item.
		final NewsEntity news = getItem(position);
		holder.title.setText(news.getTitle());
		holder.source.setText(news.getSource());
		// Appends a fixed label to the number, e.g. 12 becomes 12评论.
		holder.commentCount.setText(news.getCommentNum() + "评论");
		// The publish time is seconds as text; appending 000 makes milliseconds, e.g. 1700000000
		// becomes 1700000000000 before formatting.
		holder.time.setText(df.format(Long.parseLong(news.getPublishTime() + "000")));
		List<String> pics = news.getPicList();
		// At most one layout wins. large needs the flag and at least one picture, three needs
		// exactly three pictures and not large, and right takes any other non-empty list. E.g.
		// flag off with 2 pictures shows the first on the right; flag on with 3 shows only the
		// first, wide; an empty list hides all three.
		boolean large = news.getIsLarge() && !pics.isEmpty();
		boolean three = !large && pics.size() == 3;
		boolean right = !large && !three && !pics.isEmpty();
		// Every visibility is set on each bind, since a recycled row may still show the layout of
		// the item it held before.
		holder.large.setVisibility(large ? View.VISIBLE : View.GONE);
		holder.threeLayout.setVisibility(three ? View.VISIBLE : View.GONE);
		holder.right.setVisibility(right ? View.VISIBLE : View.GONE);
		if (large) {
			// A large entity with more than one picture shows only the first.
			imageLoader.displayImage(pics.get(0), holder.large, options);
		} else if (three) {
			// Indexes 0 to 2 exist because three holds only when the list has exactly three
			// entries.
			for (int i = 0; i < 3; i++) {
				imageLoader.displayImage(pics.get(i), holder.three[i], options);
			}
		} else if (right) {
			imageLoader.displayImage(pics.get(0), holder.right, options);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ArtileActivity.class);
				// The article screen receives the id under the key id, with the type getId
				// returns.
				intent.putExtra("id", news.getId());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; there is one per row view, stored in
	 * its tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView source;
		TextView commentCount;
		TextView time;
		ImageView large;
		View threeLayout;
		ImageView[] three;
		ImageView right;
	}
}
