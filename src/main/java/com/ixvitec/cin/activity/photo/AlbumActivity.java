/*
 * Lists every picture in the device's media store, newest first, in a grid. A tap toggles a
 * picture's selection, capped so that the attached and chosen pictures together are at most
 * PublicWay.num. Finishing with a selection shows a progress dialog and uploads the chosen files
 * one at a time. Each upload, whatever its outcome, starts the next from onFinish; after the last
 * one the dialog closes and RESULT_OK is returned. A successful upload adds the picture to
 * Bimp.tempSelectBitmap and appends its returned id and img to CINAPP's pics and rimgs, keeping
 * those lists and Bimp in the same order.
 */
package com.ixvitec.cin.activity.photo;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.BaseActivity;
import com.ixvitec.cin.activity.photo.util.Bimp;
import com.ixvitec.cin.activity.photo.util.FileUtils;
import com.ixvitec.cin.activity.photo.util.ImageItem;
import com.ixvitec.cin.activity.photo.util.PublicWay;
import com.ixvitec.cin.activity.photo.util.Res;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures in a grid: the chosen ones (with those already attached, "num", at most
 * PublicWay.num) are uploaded and added to the post when finishing.
 */
public class AlbumActivity extends BaseActivity {
	/**
	 * File paths from the media store, in grid order.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * Picked paths in tap order, which is also the upload order.
	 */
	private final List<String> chosen = new ArrayList<String>();
	/**
	 * Pictures already attached to the post, taken from the "num" extra; they count against the
	 * cap.
	 */
	private int num;
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		num = getIntent().getIntExtra("num", 0);
		// Reads only the DATA column, the file path, sorted by date added, newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, so the grid shows its empty view.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// Rows are recycled, so the picture and the tick are set again on every call and a
				// reused view shows the right item.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.plugin_camera_select_imageview, parent, false);
				}
				ImageLoader.getInstance().displayImage("file://" + paths.get(position),
						(ImageView) view.findViewById(R.id.image_view));
				view.findViewById(R.id.choosedbt).setVisibility(
						chosen.contains(paths.get(position)) ? View.VISIBLE : View.GONE);
				return view;
			}
		};
		GridView grid = (GridView) findViewById(R.id.myGrid);
		grid.setAdapter(adapter);
		grid.setEmptyView(findViewById(R.id.myText));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (chosen.contains(path)) {
					chosen.remove(path);
				} else if (num + chosen.size() < PublicWay.num) {
					chosen.add(path);
				} else {
					Toast.makeText(AlbumActivity.this, Res.getString("only_choose_num"), Toast.LENGTH_SHORT).show();
				}
				// Redraws the grid so each tick follows the toggled state.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void cancel(View v) {
		finish();
	}

	public void complete(View v) {
		// With nothing chosen the screen closes without a result, so the caller sees
		// RESULT_CANCELED.
		if (chosen.isEmpty()) {
			finish();
			return;
		}
		customDialog = new CustomDialog(this, "上传中...");
		customDialog.show();
		// Uploads are chained from index 0 rather than started together, so they run one after
		// another.
		upload(0);
	}

	/** Uploads the chosen picture at index i, then the next; after the last, returns to the post. */
	private void upload(final int i) {
		// Reached after the last index: with two chosen pictures, this is the call where i is 2.
		if (i == chosen.size()) {
			customDialog.dismiss();
			setResult(RESULT_OK);
			finish();
			return;
		}
		final String path = chosen.get(i);
		RequestParams params = new RequestParams();
		try {
			// A large picture is sent as the scaled copy that FileUtils makes.
			params.put("img", FileUtils.saveBitmapFile(path));
		} catch (FileNotFoundException e) {
			// A file that no longer exists is skipped, and the chain moves straight on to the next
			// index.
			upload(i + 1);
			return;
		}
		new AsyncHttpClient().post("https://app.forum.example/index.php?s=/Api2/Topic/uploadImg", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody));
							if (json.getInt("code") == 200) {
								JSONObject data = json.getJSONObject("data");
								ImageItem item = new ImageItem();
								item.setImagePath(path);
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// Decodes at a quarter of each side, a sixteenth of the pixels.
								opts.inSampleSize = 4;
								item.setBitmap(BitmapFactory.decodeFile(path, opts));
								Bimp.tempSelectBitmap.add(item);
								CINAPP app = CINAPP.getInstance();
								// Each id is followed by a comma, so after uploads that return ids
								// 12 and 15, pics ends with "12,15,".
								app.setPics(app.getPics() + data.getString("id") + ",");
								app.setRimgs(app.getRimgs() + data.getString("img") + ",");
							} else {
								Toast.makeText(AlbumActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(AlbumActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// onFinish runs after success and after failure alike, so one failed
						// upload never stops the rest.
						upload(i + 1);
					}
				});
	}
}
