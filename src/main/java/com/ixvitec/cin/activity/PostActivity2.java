/*
 * Drives a screen for writing a new topic or editing an existing one in one of three post types (0
 * plain, 1 vote with options, 2 a list of images each with a caption) and sends it with loopj
 * AsyncHttpClient. onCreate presets a default result and builds the views. initData then either
 * starts from an empty Data or fetches the existing post by id, seeding Bimp.tempSelectBitmap and
 * the app-wide picture id string before calling Init. Each camera photo is uploaded at once, and
 * the server's id and image path are appended to comma-terminated strings kept in CINAPP and
 * rimgs, which post() later sends. loading() runs on a worker thread and posts messages to
 * handler, which refreshes the image grid and, for type 2, rebuilds advlist, the list behind the
 * caption adapter.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.photo.AlbumActivity;
import com.ixvitec.cin.activity.photo.util.Bimp;
import com.ixvitec.cin.activity.photo.util.FileUtils;
import com.ixvitec.cin.activity.photo.util.ImageItem;
import com.ixvitec.cin.activity.photo.util.PublicWay;
import com.ixvitec.cin.activity.photo.util.Res;
import com.ixvitec.cin.gson.post.Data;
import com.ixvitec.cin.gson.post.WebResponse;
import com.ixvitec.cin.gson.post.ext.Ext;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.view.CustomDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布帖子界面
 */
public class PostActivity2 extends BaseActivity {

	/**
	 * Grid of selected images plus a trailing "add" cell; built in Init, not initView, because its
	 * adapter reads post.
	 */
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Bottom popup offering camera, album and cancel, created in Init and shown from the grid's
	 * add cell.
	 */
	private PopupWindow pop = null;
	/**
	 * Post-type chooser, built on the first selectOption call and reused afterwards.
	 */
	private PopupWindow popWindow;
	private LinearLayout ll_popup;
	/**
	 * Static bitmap decoded from the add-picture icon in onCreate.
	 */
	public static Bitmap bimap;
	private View parentView;
	/**
	 * Request code whose result carries a thumbnail Bitmap in the "data" extra; the camera
	 * launches in this class use 2222 instead.
	 */
	private static final int TAKE_PICTURE = 1;
	private EditText posttitle, postcontent;
	private String id, tid;
	private Intent intent;
	private ArrayList<ImageItem> imgList;
	private ImageView title_back;
	/**
	 * Comma-terminated list of uploaded image ids, reloaded from CINAPP before each append so that
	 * earlier ids are kept.
	 */
	String pics = "";
	int uploadnum = 0;
	/**
	 * One placeholder label per vote option row; the row count of OptionAdapter comes from its
	 * size.
	 */
	List<String> dataList = new ArrayList<String>();
	/**
	 * Vote option text keyed by row position, filled when a row is added and on every edit; post()
	 * joins it in key order.
	 */
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	LinearLayout ll_option;
	ListView lv_option;
	Button btn_add_option;
	OptionAdapter optionAdapter;
	String optionItems = "";
	String pics_remark = "";
	/**
	 * 0 plain, 1 vote, 2 captioned image list; chosen in selectOption and read by post() and
	 * handler.
	 */
	private int postType = 0;
	/**
	 * One map per selected image with keys "text" (caption) and "image" (path), rebuilt by handler
	 * and edited in place by AdvancedAdapter.
	 */
	List<Map<String, String>> advlist = new ArrayList<Map<String, String>>();
	/**
	 * Position of the caption row last touched, or -1, so a refreshed list can give focus back to
	 * that row.
	 */
	int index = -1;
	/**
	 * Comma-terminated server image paths from uploads or the album result; post() interleaves
	 * them with captions for type 2.
	 */
	String rimgs = "";
	DisplayImageOptions options;
	/**
	 * Scratch string for the id list rebuilt when a grid image is deleted.
	 */
	String cover = "";

	/* 接收activity完成后返回的结果 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches one launcher: TAKE_PICTURE (thumbnail), 1001 (AlbumActivity
		// from the popup) and 2222 (camera writing a full image to mFilePath).
		switch (requestCode) {
			case TAKE_PICTURE:
				// The cap of 9 matches GridAdapter, which drops the add cell once 9 images are
				// selected.
				if (Bimp.tempSelectBitmap.size() < 9 && resultCode== RESULT_OK) {

					String fileName = String.valueOf(System
							.currentTimeMillis());
					// With no output Uri, the camera returns only a small Bitmap in the "data"
					// extra, which is saved under a timestamp name so it has a file to upload.
					Bitmap photo = (Bitmap) data.getExtras().get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
					File file = FileUtils.saveBitmap(photo, fileName);

					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(photo);
					takePhoto.setImagePath(file.getAbsolutePath());
					Bimp.tempSelectBitmap.add(takePhoto);

					uploadImage(file);
				}
				break;
			// The album result code is not checked: the selection is kept only when CINAPP holds
			// both picture ids and image paths, and otherwise the selection and Bimp.max are
			// reset.
			case 1001:
				boolean pd = !TextUtils.isEmpty(CINAPP.getInstance()
						.getPics())
						& !TextUtils.isEmpty(CINAPP.getInstance()
						.getRimgs());
				if (pd) {
					rimgs = CINAPP.getInstance().getRimgs();
					adapter.update();
				} else {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					adapter.update();
				}
				break;
			case 2222:
				// The camera has already written the full image to mFilePath, set just before
				// launch by photo() or the popup's camera button.
				if (Bimp.tempSelectBitmap.size() < 9 && resultCode== RESULT_OK) {

					String fileName = String.valueOf(System
							.currentTimeMillis());
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(mFilePath);
						// Decodes the full file into memory for the grid cell; the same file is
						// then uploaded.
						Bitmap photo = BitmapFactory.decodeStream(fis);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(photo);
						takePhoto.setImagePath(mFilePath);
						Bimp.tempSelectBitmap.add(takePhoto);
						uploadImage(new File(mFilePath));

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		id = intent.getStringExtra("id");
		tid = intent.getStringExtra("tid");
		Log.e("postinit", tid + "");
		// Presets result 1005 with num "0" and type "0" so the caller gets a result even if no
		// post is made; a successful post replaces it with the score and type "1".
		in.putExtra("num", "0");
		in.putExtra("type", "0");
		setResult(1005, in);
		parentView = getLayoutInflater().inflate(R.layout.activity_post, null);
		setContentView(parentView);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.icon_addpic_unfocused);
		// Registers this screen so that the back key and the title back button can finish it along
		// with every other activity in the list.
		PublicWay.activityList.add(this);
		// initView must run first because initData, Init and the fetch callback use posttitle,
		// postcontent and the list views that it looks up.
		initView();
		initData();
	}

	public void selectOption(View v) {
		final Button btn_option = (Button) v;
		// The popup and its listeners are built only once, so each listener keeps the Button
		// passed to this first call.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_option, null);
			Button btn_op1 = (Button) view.findViewById(R.id.btn_op1);
			Button btn_op2 = (Button) view.findViewById(R.id.btn_op2);
			Button btn_op3 = (Button) view.findViewById(R.id.btn_op3);
			btn_op1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plain type hides both the vote option area and the caption list.
					btn_option.setText("普通");
					postType = 0;
					ll_option.setVisibility(View.GONE);
					postcontentlv.setVisibility(View.GONE);
					popWindow.dismiss();
				}
			});
			btn_op2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btn_option.setText("投票");
					postType = 1;
					ll_option.setVisibility(View.VISIBLE);
					postcontentlv.setVisibility(View.GONE);
					popWindow.dismiss();
				}
			});
			btn_op3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching to the caption type discards any selected images and captions and
					// broadcasts so the gallery screens refresh.
					btn_option.setText("高级");
					postType = 2;
					postcontentlv.setVisibility(View.VISIBLE);
					ll_option.setVisibility(View.GONE);
					if (Bimp.tempSelectBitmap.size() > 0) {
						advlist.clear();
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;
						Intent intent = new Intent("data.broadcast.action");
						sendBroadcast(intent);// 最后通知图库更新
					}
					popWindow.dismiss();
				}
			});
			// Fixed 300 by 400 pixel popup; the true flag makes it focusable.
			popWindow = new PopupWindow(view, 300, 400, true);
		}
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Places the popup's bottom edge on the button's top edge, e.g. a button at y 1200 with a
		// 400-pixel popup puts it at y 800.
		popWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
				- popWindow.getHeight());
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	// 拍照
	public void photo() {
		// Timestamp file name with no extension; the image is read back in the 2222 branch of
		// onActivityResult.
		String fileName = String.valueOf(System.currentTimeMillis());
		mFilePath = FileUtils.SDPATH+fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photoUri = Uri.fromFile(new File(mFilePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 2222);
	}

	String mFilePath = "";
	private Ext ext = new Ext();
	Intent in = new Intent();

	public void finish(View v) {
		// Hides the keyboard through the title field's window token before closing.
		imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
		finish();
	}

	// 重写返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key finishes every registered activity, this one included, then clears the
			// shared picture strings and selection so the next compose starts empty.
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			CINAPP.getInstance().setPics("");
			CINAPP.getInstance().setRimgs("");
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
			Intent intent = new Intent("data.broadcast.action");
			sendBroadcast(intent);// 最后通知图库更新

			imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
			// 结束当前activity
			finish();
			// Both branches return true, so every key event reaching here is reported as handled.
			return true;
		} else {
			return true;
		}
	}

	InputMethodManager imm;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// posttitle is always set in initView, which onCreate runs before any destroy can happen.
		imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		posttitle = (EditText) findViewById(R.id.posttitle);
		postcontent = (EditText) findViewById(R.id.postcontent);

		ll_option = (LinearLayout) findViewById(R.id.ll_option);
		btn_add_option = (Button) findViewById(R.id.btn_add_option);
		lv_option = (ListView) findViewById(R.id.lv_option);
		optionAdapter = new OptionAdapter();
		lv_option.setAdapter(optionAdapter);
		btn_add_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is the index the new row will have, e.g. with two rows the new key is 2,
				// which keeps keys contiguous from 0 for post().
				hashMap.put(dataList.size(), "选项");
				dataList.add("选项");
				optionAdapter.notifyDataSetChanged();
			}
		});

		postcontentlv = (ListView) findViewById(R.id.postcontentlv);
		advancedAdapter = new AdvancedAdapter();
		postcontentlv.setAdapter(advancedAdapter);

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same teardown as the back key: finish the listed activities, clear shared
				// strings and selection, notify the gallery, hide the keyboard.
				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();
					}
				}
				CINAPP.getInstance().setPics("");
				CINAPP.getInstance().setRimgs("");
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				Intent intent = new Intent("data.broadcast.action");
				sendBroadcast(intent);// 最后通知图库更新

				imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
				// 结束当前activity

				finish();
			}
		});
	}

	ListView postcontentlv;
	AdvancedAdapter advancedAdapter;

	/**
	 * Must run after post is set, since the album button and the grid read post.getPics();
	 * initData calls it only after that point.
	 */
	public void Init() {
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btn_camera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btn_photo = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btn_cancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's backdrop behaves like cancel.
		parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String fileName = String.valueOf(System.currentTimeMillis());
				// Unlike photo(), this path adds a ".png" extension; the result still comes back
				// under request code 2222.
				mFilePath = FileUtils.SDPATH+fileName+".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri photoUri = Uri.fromFile(new File(mFilePath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, 2222);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PostActivity2.this, AlbumActivity.class);
				// Passes the number of server pictures already attached to the post, as "num", to
				// the album screen.
				intent.putExtra("num", post.getPics().size());
				intent.putExtra("type", 0);
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Only the trailing add cell, whose position equals the selection size,
						// opens the picker; tapping an image does nothing.
						if (position == Bimp.tempSelectBitmap.size()) {
							Log.i("ddddddd", "----------");
							ll_popup.startAnimation(AnimationUtils.loadAnimation(
									PostActivity2.this, R.anim.activity_translate_in));
							pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						}
					}
				});
		// The grid starts visible only when an edited post already has pictures.
		if (post.getPics().size() > 0) {
			noScrollgridview.setVisibility(View.VISIBLE);
		}

		iv_post_photo = (ImageView) findViewById(R.id.iv_post_photo);
		// The photo and keyboard icons toggle between showing the grid and showing the soft
		// keyboard.
		iv_post_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
				noScrollgridview.setVisibility(View.VISIBLE);
			}
		});
		iv_post_keyboard = (ImageView) findViewById(R.id.iv_post_keyboard);
		iv_post_keyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.showSoftInput(posttitle, InputMethodManager.SHOW_FORCED);
				noScrollgridview.setVisibility(View.GONE);
			}
		});
		// Returning false lets the EditText still take focus and place the caret.
		posttitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				noScrollgridview.setVisibility(View.GONE);
				return false;
			}
		});
		postcontent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				noScrollgridview.setVisibility(View.GONE);
				return false;
			}
		});
	}

	ImageView iv_post_photo, iv_post_keyboard;
	Data post;

	private void initData() {
		options = Options.getListOptions();
		// A null id means a new post: start from an empty Data and build the picker at once.
		if (id == null) {
			post = new Data();
			Init();
			return;
		}
		// Edit mode: fetch the post by user_id and id, and build the picker inside the callback
		// only when the code is 200.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", id);
		Log.e("aaa", "user_id" + CINAPP.getInstance().getUserId() + ""
				+ "id" + id);
		client.get("https://app.forum.example/index.php?s=/Api2/Topic/postInfo",
				params, new JsonHttpResponseHandler() {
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
						Log.e("postinfo", response.toString());
						Gson gson = new Gson();
						WebResponse webResponse = gson.fromJson(response.toString(),
								WebResponse.class);
						if (webResponse.getCode() == 200) {
							post = webResponse.getData();
							posttitle.setText(post.getTitle());
							postcontent.setText(post.getContent());
							String pic = "";
							// Each server picture becomes an ImageItem with a path but no bitmap,
							// and its id is appended to the shared list, e.g. ids 5 and 9 give
							// "5,9,".
							if (post.getPics().size() > 0) {
								for (int i = 0; i < post.getPics().size(); i++) {
									ImageItem imageItem = new ImageItem();
									imageItem.setImagePath(post.getPics()
											.get(i).getImg_url());
									Bimp.tempSelectBitmap.add(imageItem);
									pic += post.getPics().get(i).getId() + ",";
									CINAPP.getInstance().setPics(pic);
								}
							}
							Init();
						}
					}
				});
	}

	/**
	 * 上传图片
	 *
	 * @param pictureFile
	 */
	private void uploadImage(final File pictureFile) {
		// Null file, missing or empty file, and a valid file each lead to their own outcome; only
		// the last opens the loading dialog and sends a request.
		if (pictureFile == null) {
			Toast.makeText(PostActivity2.this, "请选择或拍照", Toast.LENGTH_LONG).show();
		} else {
			if (pictureFile != null && pictureFile.exists()
					&& pictureFile.length() > 0) {
				openLoading("上传中...");
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				Log.e("pictureFile.getAbsolutePath()", pictureFile.getAbsolutePath());
				try {
					// The multipart "img" part comes from FileUtils.saveBitmapFile on the file's
					// path; if that throws FileNotFoundException the request is still sent.
					params.put("img",
							FileUtils.saveBitmapFile(pictureFile.getAbsolutePath()));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				client.post("https://app.forum.example/index.php?s=/Api2/Topic/uploadImg",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
												  byte[] responseBody) {
								try {
									Toast.makeText(PostActivity2.this, "上传成功", Toast.LENGTH_LONG)
											.show();
									JSONObject jsonObject = null;
									String string = new String(responseBody);
									// The body passes through CommonUtils.convertUnicode before
									// JSON parsing.
									jsonObject = new JSONObject(
											CommonUtils.convertUnicode(string));
									int code = jsonObject.getInt("code");
									if (code == 200) {
										JSONObject data = jsonObject.getJSONObject("data");
										String id = data.getString("id");
										data.getString("name");
										data.getString("url");
										String img = data.getString("img");
										// On code 200 the id joins pics and the img path joins
										// rimgs, e.g. CINAPP "5," plus new id 12 stores "5,12,".
										rimgs += img + ",";
										if (!TextUtils.isEmpty(CINAPP.getInstance()
												.getPics())) {
											pics = CINAPP.getInstance().getPics();
										}
										pics = pics + id + ",";
										CINAPP.getInstance().setPics(pics);
										CINAPP.getInstance().setRimgs(rimgs);
										adapter.update();
									}
									customDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
												  byte[] responseBody, Throwable error) {
								customDialog.dismiss();
								// A null body is replaced with an empty array so it can still be
								// turned into text for the toast and log.
								if (responseBody == null) {
									responseBody = new byte[0];
								}
								try {
									Toast.makeText(
											PostActivity2.this,
											"上传失败" + statusCode + error.getMessage()
													+ " "
													+ new String(responseBody, "UTF-8"),
											Toast.LENGTH_LONG).show();
									Log.e("failure",
											new String(responseBody, "UTF-8"));

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onRetry(int retryNo) {
								super.onRetry(retryNo);
							}
						});
			} else {
				Toast.makeText(PostActivity2.this, "文件不存在", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Entry point for the post button: resets uploadnum and runs post().
	 */
	public void post(View v) {
		uploadnum = 0;
		Log.e("Bimp.tempSelectBitmap.size()",
				Bimp.tempSelectBitmap.size() + "");
		post();
	}

	private void post() {
		// An empty title stops the post before any request is built.
		if (TextUtils.isEmpty(posttitle.getText().toString())) {
			Toast.makeText(PostActivity2.this, R.string.post_title_is_wrong, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The button stays disabled while the request runs; each validation return and failure
			// branch enables it again.
			findViewById(R.id.btn_post).setEnabled(false);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("tid", tid);
			params.put("title", posttitle.getText().toString());
			params.put("id", id);
			// Caption type builds the content line by line from caption text plus image path, e.g.
			// captions "a","b" and rimgs "x,y," give "ax\nby\n", since split drops the trailing
			// empty entry.
			if (postType == 2) {

				String content = "";
				String[] contents = rimgs.split(",");
				if (contents.length >= advlist.size()) {
					for (int i = 0; i < contents.length; i++) {
						if (i < advlist.size()) {
							Map<String, String> map = advlist.get(i);
							content += map.get("text");
						}
						content += contents[i].toString();
						content += "\n";
					}
				}
				// Runs only when there are more captions than paths, e.g. captions "a","b","c"
				// with paths x,y give "ax\nby\nc\n".
				if (advlist.size() > contents.length) {
					for (int i = 0; i < advlist.size(); i++) {
						Map<String, String> map = advlist.get(i);
						content += map.get("text");
						if (i < contents.length) {
							content += contents[i].toString();
						}
						content += "\n";
					}
				}
				// An empty built content is rejected with the same message as an empty body.
				if (TextUtils.isEmpty(content)) {
					findViewById(R.id.btn_post).setEnabled(true);
					Toast.makeText(PostActivity2.this,
							R.string.post_content_is_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				params.put("content", content);
			} else {
				if (TextUtils.isEmpty(postcontent.getText().toString())) {
					findViewById(R.id.btn_post).setEnabled(true);
					Toast.makeText(PostActivity2.this,
							R.string.post_content_is_wrong, Toast.LENGTH_SHORT).show();
					return;
				}
				params.put("content", postcontent.getText().toString());
				if (!"".equals(pics)) {
					pics = pics.substring(0, pics.length() - 1);
					Log.e("pics", pics);
				}
				// Sends the comma-terminated id list kept in CINAPP, e.g. "5,12,".
				params.put("pics", CINAPP.getInstance().getPics());
			}
			// The loading dialog opens only after every early return above, so a rejected post
			// never leaves it showing.
			openLoading("发布中...");
			params.put("post_type", postType);
			if (postType == 1) {
				optionItems = "";
				Log.e("hashMap.size", "SIZE:" + hashMap.size());
				if (hashMap.size() > 0) {
					// Joins options by key from 0 upward with '#', e.g. {0:"A",1:"B"} gives "A#B";
					// this needs the contiguous keys set by the add-option button.
					for (int i = 0; i < hashMap.size(); i++) {
						if (i < hashMap.size() - 1) {
							optionItems += hashMap.get(i) + "#";
						} else {
							optionItems += hashMap.get(i);
						}
					}
				}
				Log.e("optionItems", optionItems);
				params.put("option", optionItems);
			}
			if (postType == 2) {
				pics_remark = "";
				if (advlist.size() > 0) {
					// Captions are joined with '#' in list order and sent alongside the content.
					for (int i = 0; i < advlist.size(); i++) {
						Map<String, String> map = advlist.get(i);
						if (i < advlist.size() - 1) {
							pics_remark += map.get("text") + "#";
						} else {
							pics_remark += map.get("text");
						}
					}
				}
				params.put("pics_remark", pics_remark);
			}
			Log.e("params", CINAPP.getInstance().getUserId() + "|" + tid
					+ "|" + posttitle.getText().toString() + "|"
					+ postcontent.getText().toString() + "|" + pics);
			client.post("https://app.forum.example/index.php?s=/Api2/Topic/post", params,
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
							Log.e("response", response.toString());
							findViewById(R.id.btn_post).setEnabled(false);
							super.onSuccess(statusCode, headers, response);
							Gson gson = new Gson();
							com.ixvitec.cin.gson.post.ext.WebResponse webResponse = gson
									.fromJson(response.toString(),
											com.ixvitec.cin.gson.post.ext.WebResponse.class);
							// On code 200 the shared selection and strings are cleared, the result
							// carries the returned score, and the screen closes; any other code
							// shows the server message and enables the button again.
							if (webResponse.getCode() == 200) {
								Toast.makeText(PostActivity2.this,
										webResponse.getMsg(), Toast.LENGTH_LONG).show();
								Bimp.tempSelectBitmap.clear();
								Bimp.max = 0;
								Intent intent = new Intent("data.broadcast.action");
								sendBroadcast(intent);// 最后通知图库更新
								imm.hideSoftInputFromWindow(posttitle.getWindowToken(), 0);
								// 结束当前activity
								CINAPP.getInstance().setPics("");
								CINAPP.getInstance().setRimgs("");
								ext = webResponse.getExt();
								in.putExtra("num", ext.getScore() + "");
								in.putExtra("type", "1");
								setResult(1005, in);

								customDialog.dismiss();
								finish();
							} else {
								Toast.makeText(PostActivity2.this,
										webResponse.getMsg(), Toast.LENGTH_LONG).show();
								customDialog.dismiss();
								findViewById(R.id.btn_post).setEnabled(true);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							// Network or parse failure closes the dialog and enables the button
							// again.
							super.onFailure(statusCode, headers, throwable, errorResponse);
							customDialog.dismiss();
							findViewById(R.id.btn_post).setEnabled(true);
						}
					});
		}
	}

	/**
	 * Grid cells are built straight from Bimp.tempSelectBitmap; server pictures come first, at the
	 * low positions.
	 */
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One cell per image plus an add cell below 9, e.g. 3 images give 4 cells and 9 give
			// 9.
			if (Bimp.tempSelectBitmap.size() != 9) {

				return (Bimp.tempSelectBitmap.size() + 1);
			} else {
				return (Bimp.tempSelectBitmap.size());
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.item_grida_del = (ImageView) convertView
						.findViewById(R.id.item_grida_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.e("position>>",
					position + ">>"
							+ (Bimp.tempSelectBitmap.size() + post.getPics()
							.size()) + "");
			// The cell right after the last image is the add button and has no delete icon.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.item_grida_del.setVisibility(View.GONE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else if (position < post.getPics().size()
					&& post.getPics().size() > 0) {
				ImageLoader.getInstance().displayImage(
						post.getPics().get(position).getImg_url(),
						holder.image, options);
				holder.item_grida_del.setVisibility(View.VISIBLE);
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
				holder.item_grida_del.setVisibility(View.VISIBLE);
			}
			holder.item_grida_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the image at this position from the selection, and from the post's
					// server pictures when it is one, then rebuilds the shared id list without
					// that index.
					if (position < Bimp.tempSelectBitmap.size()) {
						Bimp.tempSelectBitmap.remove(position);
						if (position < post.getPics().size()) {
							post.getPics().remove(position);
						}
						Bimp.max--;
						String str = CINAPP.getInstance().getPics();
						Log.e("aaa", str + "====str");
						Log.e("aaa", position + "====position");
						String[] strs = str.split(",");
						Map<Integer, String> map = new HashMap<Integer, String>();
						for (int i = 0; i < strs.length; i++) {
							Log.e("aaa", strs[i] + "===");
							map.put(i, strs[i]);
						}
						map.remove(position);
						cover = "";
						// Rebuild trace: "5,12,20," with position 1 gives map {0:5,2:20}, and
						// looping i from 0 to 2 while skipping 1 stores "5,20,".
						for (int i = 0; i < map.size() + 1; i++) {
							if (i != position) {
								cover += map.get(i) + ",";
								CINAPP.getInstance().setPics(cover);
								Log.e("aaa", CINAPP.getInstance().getPics()
										+ "aaaaaa");
							}
						}
						// When the last id is removed the loop stores nothing, so the shared list
						// is cleared here.
						if (map.size() == 0) {
							CINAPP.getInstance().setPics("");
						}
						adapter.update();
						advancedAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Raises Bimp.max one step at a time until it equals the selection size, sending one message
	 * per step plus a final one so at least one refresh happens, e.g. max 2 and size 4 give 3
	 * messages.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.tempSelectBitmap.size()) {
						break;
					} else {
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView item_grida_del;
	}

	/**
	 * Created as an activity field on the main thread, so handleMessage runs on the UI thread even
	 * when loading() sends from its worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					if (postType == 2) {
						Log.e("Bimp.tempSelectBitmap.size()",
								"SIZE:" + Bimp.tempSelectBitmap.size());
						// Caption type rebuilds advlist from scratch, one entry per image, with
						// the body text as the first caption if it has any, e.g. body "hi" and two
						// images give captions "hi" and "".
						if (Bimp.tempSelectBitmap.size() > 0) {
							advlist.clear();
							for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
								Log.e("getImagePath", Bimp.tempSelectBitmap.get(i)
										.getImagePath());
								Map<String, String> map = new HashMap<String, String>();
								if (!postcontent.getText().toString()
										.equals("") && i == 0) {
									map.put("text", postcontent.getText()
											.toString());
								} else {
									map.put("text", "");
								}
								map.put("image", Bimp.tempSelectBitmap.get(i)
										.getImagePath());
								advlist.add(map);
							}
							advancedAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Row views for AdvancedAdapter, keeping the current TextWatcher so it can be detached when
	 * the row is reused.
	 */
	public class AdvHolder {
		public ImageView image;
		public EditText text;
		public TextWatcher watcher;
	}

	class AdvancedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return advlist.size();
		}

		@Override
		public Object getItem(int position) {
			return advlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			AdvHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplication()).inflate(
						R.layout.item_lv_advanced, null);
				holder = new AdvHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.text = (EditText) convertView
						.findViewById(R.id.editText1);
				convertView.setTag(holder);
			} else {
				holder = (AdvHolder) convertView.getTag();
			}
			final Map<String, String> map = advlist.get(position);
			ImageLoader.getInstance()
					.displayImage("file://" + map.get("image").toString(),
							holder.image);
			// The old watcher is detached before setText so a reused row does not write this text
			// into the map of the row it showed before.
			if (holder.watcher != null) {
				holder.text.removeTextChangedListener(holder.watcher);
			}
			holder.text.setText(map.get("text").toString());
			holder.watcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Edits go straight into the advlist map that post() reads.
					map.put("text", s.toString());
				}
			};
			holder.text.addTextChangedListener(holder.watcher);
			holder.text.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Remembers the row touched last so the focus below can follow it after
					// notifyDataSetChanged.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});

			// Focus is cleared on every bind and given back only to the remembered row; the caret
			// is then put at the end.
			holder.text.clearFocus();
			if (index != -1 && index == position) {
				holder.text.requestFocus();
			}
			holder.text.setSelection(holder.text.getText().length());
			return convertView;
		}
	}

	/**
	 * Makes a new dialog on each call and replaces the field, so callbacks dismiss the most recent
	 * one.
	 */
	@SuppressLint("NewApi")
	public void openLoading(String str){
		customDialog = new CustomDialog(PostActivity2.this, str);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();
	}
	private CustomDialog customDialog;

	/**
	 * Vote option rows backed by dataList, with edited text stored in hashMap.
	 */
	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			String item = dataList.get(position);
			LayoutInflater aInflater = LayoutInflater
					.from(PostActivity2.this.getApplication());
			// A fresh view is inflated on every call, so each bind gets a new EditText and watcher
			// instead of reusing one.
			convertView = aInflater.inflate(R.layout.item_option_et, null);
			EditText editText1 = (EditText) convertView
					.findViewById(R.id.editText1);

			editText1.setText(item);
			editText1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Stores the row's text under its position; post() clears optionItems before
					// it builds the request, so the appends here do not reach it.
					hashMap.put(position, s.toString());
					optionItems += s.toString() + "#";
				}
			});
			// Edited text overrides the placeholder, and because the watcher is already attached
			// this setText also writes the same value back.
			if (hashMap.get(position) != null) {
				editText1.setText(hashMap.get(position));
			}
			return convertView;
		}
	}
}
