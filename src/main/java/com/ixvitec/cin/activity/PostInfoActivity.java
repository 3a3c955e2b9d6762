/*
 * Shows a single forum post, chosen by the integer extra "post", with its paged comments below it.
 * It also offers the actions around the post: like, collect, share, score, reply, delete, and
 * moderator tools. onCreate wires the views in initView and then calls initData, which fetches the
 * post, fills the list header, and chains to getManager and getComments. getComments fills the
 * shared `list` that CommentAdapter renders, steered by the fields currentPage, type, sort and
 * is_poster, which every refresh path resets before it calls getComments. Most handlers
 * dereference `post` and `response_ext`, so they rely on initData having succeeded first. Outcomes
 * go back to the caller through the reused Intent `in` with result code 1001.
 */
package com.ixvitec.cin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.photo.util.FileUtils;
import com.ixvitec.cin.gson.ReturnData;
import com.ixvitec.cin.gson.moderator.Moderator;
import com.ixvitec.cin.gson.moderator.Response;
import com.ixvitec.cin.gson.moderator.SmallModerator;
import com.ixvitec.cin.gson.post.Cover;
import com.ixvitec.cin.gson.post.Data;
import com.ixvitec.cin.gson.post.Option;
import com.ixvitec.cin.gson.post.comment.Pic;
import com.ixvitec.cin.gson.post.ext.Ext;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.utils.CommonUtils;
import com.ixvitec.cin.utils.StringFormatUtil;
import com.ixvitec.cin.utils.post.util.PullToRefreshView;
import com.ixvitec.cin.view.CommentPopWindow;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.NoScrollGridView;
import com.ixvitec.cin.view.RoundImageView;
import com.ixvitec.cin.view.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 帖子详情
 */
@SuppressLint("NewApi")
public class PostInfoActivity extends BaseActivity implements OnClickListener,
		PullToRefreshView.OnFooterLoadListener {

	private ListView lv_comment;
	/**
	 * Header inflated from post_info_headview and added to lv_comment. Title, body, images,
	 * scoring row, sort and filter controls therefore scroll together with the comments.
	 */
	private View headview;
	RoundImageView item_avatar;
	TextView item_title;
	private WebView web_content;
	TextView item_content;
	GridView item_img;
	TextView item_source;
	TextView publish_time;
	ImageView img_zan, img_collect, img_grade_main;
	LinearLayout ll_mycard, ll_comment, ll_favirate, ll_share, ll_collect,
			ll_grade;
	private LinearLayout ll_popup;
	private Button btn_manage;
	TextView tv_sort;
	private TextView tv_goldnum, tv_gradenum;
	private RadioGroup rg_drugs_type;
	ScrollView sv;

	/**
	 * Backing rows for CommentAdapter. getComments clears and refills it when type is 0 and
	 * appends a page when type is 1.
	 */
	private List<com.ixvitec.cin.gson.post.comment.Data> list = new ArrayList<com.ixvitec.cin.gson.post.comment.Data>();
	private CustomDialog customDialog;
	/**
	 * The "ext" block of the post-detail response. It carries the remaining score, the
	 * already-scored flag, the moderator flag and the score totals. It stays null until initData
	 * succeeds, and the scoring handlers read it without a check.
	 */
	private com.ixvitec.cin.gson.post.Ext response_ext;
	/**
	 * One-based page sent to commentList. Every full refresh resets it to 1, and onFooterLoad
	 * increments it.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * Value sent as "sort". It starts at 1, and the tv_sort toggle switches it between 0 and 1.
	 */
	private int sort = 1;
	/**
	 * Read by the comment like callback, which updates the local like count only while this is 0.
	 */
	private int is_cancel;
	private Button btnOk;
	private EditText et_comment, ed_grage;
	AlertDialog dialog;
	private PopupWindow popWindow;
	private CommentPopWindow menuWindow;
	private View parentView;
	private Button btnConfirm_updata, btnNo_updata;
	private TextView tv_addcomment, tv_floorcomment, tv_context, tv_delete_post;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	AdvancedAdapter advancedAdapter;
	CommentAdapter commentAdapter;
	Drawable drawable;
	Bitmap img;
	/**
	 * Formats server timestamps. Callers append "000" to the seconds value to get milliseconds, so
	 * ctime 1500000000 becomes 1500000000000 before formatting.
	 */
	final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
	private NoScrollGridView lv_advanced;
	private CommentItem commentItem;
	OptionAdapter optionAdapter;
	/**
	 * Post id taken from the launching intent. The detail, comment, collect, score and topic-move
	 * requests send it.
	 */
	private int postid;
	private int topic_id;
	/**
	 * Topic entries from getNoFocusTopic. The next two lists are filled in step with it, so index
	 * i in topic and topic_ids refers to the same topic.
	 */
	private List<com.ixvitec.cin.gson.topic.Data> nofocuslist = new ArrayList<com.ixvitec.cin.gson.topic.Data>();
	private List<String> topic = new ArrayList<String>();
	private List<Integer> topic_ids = new ArrayList<Integer>();
	/**
	 * Row index saved by getDialog so that its confirm listener can find the comment after the
	 * dialog closes.
	 */
	private int selectedPosition;
	/**
	 * Holds the score data from delete responses. It starts as an empty Ext so that doPost can
	 * read getScore() even if no deletion has happened.
	 */
	private Ext ext = new Ext();
	/**
	 * type serves two uses: getComments reads it as load mode (0 replace, 1 append), and getDialog
	 * stores the dialog kind (0, 1, 2) in it. The delete success paths set it back to 0 before
	 * reloading.
	 */
	private int num, type;
	/**
	 * Passed as comment_id by the three comment dialogs. It starts at 0.
	 */
	private int currCommnetid = 0;
	LinearLayout ll_postcomment;
	private PopupWindow pop = null;
	/**
	 * Moderator lists from getManager. Each success response replaces them and they decide whether
	 * btn_manage is shown.
	 */
	private List<Moderator> bigList = new ArrayList<>();
	private List<SmallModerator> smallList = new ArrayList<>();
	List<String> dataList = new ArrayList<String>();
	/**
	 * Vote options shown by OptionAdapter. initData points it at post.getVote() for vote posts.
	 */
	List<Option> opList = new ArrayList<Option>();
	private ListViewForScrollView lv_option;
	DisplayImageOptions options;
	List<Map<String, String>> advlist = new ArrayList<Map<String, String>>();
	/**
	 * Rows for AdvancedAdapter, each rendered as an image plus its remark.
	 */
	List<Cover> advs = new ArrayList<Cover>();
	/**
	 * Comment filter sent as "is_poster": 0 for all comments, 1 for the filtered view chosen with
	 * btn_2.
	 */
	private int is_poster = 0;
	/**
	 * Result intent that is reused. onCreate sets defaults, and later code overwrites its "num"
	 * and "type" extras before calling setResult.
	 */
	Intent in = new Intent();
	private int resultType = 0;
	/**
	 * Post detail from the last successful initData. It is null before that, and most click
	 * handlers dereference it.
	 */
	private Data post;// 详情数据
	/**
	 * Score chosen in the scoring dialog. 0 means nothing chosen, 1 to 7 come from star taps, and
	 * typed mode stores the entered number.
	 */
	private int gragenum = 0;// 点击评分星数量
	private Dialog Gragedialog;
	private ImageView img_grage1, img_grage2, img_grage3, img_grage4,
			img_grage5, img_grage6, img_grage7;
	private RelativeLayout rl_tograde;
	private LinearLayout ll_img_grage;
	private PullToRefreshView pull_view;
	private int widthPix;
	/**
	 * Device model and OS release, captured in onCreate and sent in the User-Agent header of the
	 * detail request.
	 */
	private static String model;
	private static String release;

	/**
	 * 系统分享回调
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		// Only a successful share gives feedback, as a toast. Errors and cancellations are
		// ignored.
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(PostInfoActivity.this, " 分享成功啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};
	/**
	 * 分享点击小格子事件监听
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			// Posts with pictures share their first picture's URL as the image. Other posts share
			// the launcher icon converted to a bitmap. Both variants link to the share page built
			// from the post id.
			if (post.getPics().size() > 0) {// 图片帖分享
				new ShareAction(PostInfoActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withText(post.getContent())
						.withTitle(post.getTitle())
						.withTargetUrl(
								"https://app.forum.example/index.php?s=/Share/detail/id/"
										+ post.getId() + "/is_mobile/1")
						.withMedia(
								new UMImage(PostInfoActivity.this, post
										.getPics().get(0).getImg_url())).share();
			} else {// 无图时用应用图标分享
				// `drawable` is assigned in onCreate, so it is set before the share board can be
				// opened.
				img = FileUtils.drawableToBitmap(drawable);
				new ShareAction(PostInfoActivity.this)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.withText(post.getContent())
						.withTitle(post.getTitle())
						.withTargetUrl(
								"https://app.forum.example/index.php?s=/Share/detail/id/"
										+ post.getId() + "/is_mobile/1")
						.withMedia(new UMImage(PostInfoActivity.this, img))
						.share();
			}
		}
	};
	/**
	 * Main-thread handler used by popupInputMethodWindow to post the keyboard toggle.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取手机机器型号设置UA
		model = Build.MODEL;
		release = Build.VERSION.RELEASE;
		// The loading dialog goes up first. It is dismissed when getComments succeeds or when
		// initData gets a non-200 code.
		openLoading();
		// This separate inflation is not the displayed layout; manage() uses it only as the anchor
		// view for its popup.
		parentView = getLayoutInflater().inflate(R.layout.activity_post_info,
				null);
		setContentView(R.layout.activity_post_info);
		// The "post" extra must be present and an Integer. A missing extra unboxes null and throws
		// NullPointerException here.
		postid = (Integer) getIntent().getSerializableExtra("post");
		Log.e("aaaa", postid + "======postid");
		// initView must run before initData, because the detail callback writes into the views
		// found here.
		initView();// 初始化
		initData();// 获取帖子数据

		getNoFocusTopic();// 获取话题列表
		drawable = this.getResources().getDrawable(R.drawable.ic_launcher);
		// Default result so that a caller returning without any action sees num "0" and type "0"
		// under code 1001.
		in.putExtra("num", "0");
		in.putExtra("type", "0");
		setResult(1001, in);
	}

	/**
	 * Shared click handler for the bottom bar, the grade-list row and the seven star images in the
	 * scoring dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_collect:// 收藏
			favirate();
			break;
		case R.id.ll_grade:// 评分
			// A user id of -1 means not logged in; every guarded action sends the user to the
			// login screen instead.
			if (CINAPP.getInstance().getUserId() == -1) {
				geintent();
			} else {
				// 判断是否评过了次贴
				if (response_ext.getIs_gived() == 1) {
					Toast.makeText(getApplicationContext(), "您已评过本贴",
							Toast.LENGTH_SHORT).show();
				} else {
					showGrageDialog(0);
				}
			}
			break;
		case R.id.ll_mycard:// 我的晒单
			// Request code 1005: a result whose "type" is "1" makes onActivityResult reload the
			// post.
			Intent intent = new Intent(this, PostActivity2.class);
			intent.putExtra("id", post.getId() + "");
			intent.putExtra("tid", post.getTid() + "");
			startActivityForResult(intent, 1005);
			break;
		// Each star case records its index as gragenum and repaints the row through setImg_grage.
		// A toast appears when the remaining score is below that index.
		case R.id.img_grage1:// 评分星级1
			if (response_ext.getRest_score() < 1) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 1;
			setImg_grage();

			break;
		case R.id.img_grage2:// 评分星级2
			if (response_ext.getRest_score() < 2) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 2;
			setImg_grage();

			break;
		case R.id.img_grage3:// 评分星级3
			if (response_ext.getRest_score() < 3) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 3;
			setImg_grage();

			break;
		case R.id.img_grage4:// 评分星级4
			if (response_ext.getRest_score() < 4) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 4;
			setImg_grage();

			break;
		case R.id.img_grage5:// 评分星级5
			if (response_ext.getRest_score() < 5) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 5;
			setImg_grage();

			break;
		case R.id.img_grage6:// 评分星级6
			if (response_ext.getRest_score() < 6) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 6;
			setImg_grage();

			break;
		case R.id.img_grage7:// 评分星级7
			if (response_ext.getRest_score() < 7) {
				Toast.makeText(getApplicationContext(), "对不起，您剩余评分数不足",
						Toast.LENGTH_SHORT).show();
			}
			gragenum = 7;
			setImg_grage();

			break;
		case R.id.rl_tograde:// 进入评分列表
			// Also uses request code 1005, so returning from the grade list can reload the post in
			// the same way.
			Intent gradeListIntent = new Intent(this, GradeListActivity.class);
			gradeListIntent.putExtra("id", post.getId() + "");
			startActivityForResult(gradeListIntent, 1005);
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pull_view = (PullToRefreshView) findViewById(R.id.pull_view);
		// Pull-down refresh is disabled; only the footer load-more gesture stays active and calls
		// onFooterLoad.
		pull_view.setPullRefreshEnable(false);
		pull_view.setOnFooterLoadListener(this);
		// Screen width in pixels, stored from the display metrics read above.
		widthPix = dm.widthPixels;

		lv_comment = (ListView) findViewById(R.id.lv_comment);
		headview = LayoutInflater.from(this).inflate(
				R.layout.post_info_headview, null);
		item_avatar = (RoundImageView) headview.findViewById(R.id.item_avatar);
		item_title = (TextView) headview.findViewById(R.id.item_title);
		item_content = (TextView) headview.findViewById(R.id.item_content);
		web_content = (WebView) headview.findViewById(R.id.web_content);
		ll_comment = (LinearLayout) headview.findViewById(R.id.ll_comment);
		item_source = (TextView) headview.findViewById(R.id.item_source);
		publish_time = (TextView) headview.findViewById(R.id.publish_time);
		rl_tograde = (RelativeLayout) headview.findViewById(R.id.rl_tograde);
		rl_tograde.setOnClickListener(this);
		tv_goldnum = (TextView) headview.findViewById(R.id.tv_goldnum);
		tv_gradenum = (TextView) headview.findViewById(R.id.tv_gradenum);
		tv_delete_post = (TextView) headview.findViewById(R.id.tv_delete_post);

		item_img = (GridView) headview.findViewById(R.id.item_img);

		img_zan = (ImageView) this.findViewById(R.id.img_zan);
		img_collect = (ImageView) this.findViewById(R.id.img_collect);
		img_grade_main = (ImageView) this.findViewById(R.id.img_grade_main);

		ll_postcomment = (LinearLayout) this
				.findViewById(R.id.ll_postcomment);
		ll_favirate = (LinearLayout) this.findViewById(R.id.ll_favirate);
		ll_share = (LinearLayout) this.findViewById(R.id.ll_share);
		ll_collect = (LinearLayout) this.findViewById(R.id.ll_collect);
		ll_collect.setOnClickListener(this);
		ll_grade = (LinearLayout) this.findViewById(R.id.ll_grade);
		ll_grade.setOnClickListener(this);
		ll_mycard = (LinearLayout) this.findViewById(R.id.ll_mycard);
		ll_mycard.setOnClickListener(this);
		// The header is added before setAdapter. Older ListView versions reject addHeaderView once
		// an adapter is set.
		lv_comment.addHeaderView(headview);
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);

		tv_addcomment = (TextView) headview.findViewById(R.id.tv_addcomment);
		// The empty-list prompt and the bottom comment bar both open the reply screen with request
		// 1002. Its result carries the score change in "num".
		tv_addcomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CINAPP.getInstance().getUserId() != -1) {
					Intent intent = new Intent();
					intent.putExtra("postid", post.getId());
					intent.setClass(PostInfoActivity.this, ReplyActivity.class);
					startActivityForResult(intent, 1002);
				} else {
					geintent();
				}

			}
		});
		tv_floorcomment = (TextView) headview
				.findViewById(R.id.tv_floorcomment);

		ll_postcomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CINAPP.getInstance().getUserId() != -1) {
					Intent intent = new Intent();
					intent.putExtra("postid", post.getId());
					intent.setClass(PostInfoActivity.this, ReplyActivity.class);
					startActivityForResult(intent, 1002);
				} else {
					geintent();
				}
			}
		});
		rg_drugs_type = (RadioGroup) headview.findViewById(R.id.rg_drugs_type);
		// Changing the filter restarts from page 1 in replace mode, so old rows are not mixed with
		// the new filter.
		rg_drugs_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e("onCheckedChanged", "onCheckedChanged");
				switch (checkedId) {
				case R.id.btn_1:
					is_poster = 0;
					break;
				case R.id.btn_2:
					is_poster = 1;
					break;
				}
				currentPage = 1;
				type = 0;
				getComments();
			}

		});
		btn_manage = (Button) this.findViewById(R.id.btn_manage);
		tv_sort = (TextView) headview.findViewById(R.id.tv_sort);
		tv_sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current label text selects the branch: each branch swaps the label and icon,
				// sets sort to 0 or 1, and reloads page 1 in replace mode behind a loading dialog.
				if ("正序".equals(tv_sort.getText().toString())) {
					openLoading();
					tv_sort.setText("倒序");
					type = 0;
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_sort_asc);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_sort.setCompoundDrawables(drawable, null, null, null);
					sort = 0;
					currentPage = 1;
					getComments();
				} else {
					openLoading();
					type = 0;
					tv_sort.setText("正序");
					Drawable drawable = getResources().getDrawable(
							R.drawable.ic_sort_desc);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_sort.setCompoundDrawables(drawable, null, null, null);
					sort = 1;
					currentPage = 1;
					getComments();
				}

			}
		});

		// Vote options list, shown only for vote posts in initData.
		lv_option = (ListViewForScrollView) this.findViewById(R.id.lv_option);
		optionAdapter = new OptionAdapter();
		lv_option.setAdapter(optionAdapter);
		lv_advanced = (NoScrollGridView) this.findViewById(R.id.lv_advanced);

	}

	/**
	 * Load-more appends the next page: from page 1, currentPage becomes 2 and, with pageSize 10,
	 * rows 11 to 20 are requested. The footer is released at once, without waiting for the
	 * response.
	 */
	@Override
	public void onFooterLoad(PullToRefreshView view) {
		type = 1;
		currentPage++;
		getComments();
		pull_view.onFooterLoadFinish();
	}

	/**
	 * Renders the comment rows in `list` using a view holder. A row by the signed-in user has view
	 * type 1, which enables its own delete link.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			if (list.get(position).getUid() == CINAPP.getInstance().getUserId()) {
				viewType = 1;
			} else {
				viewType = 0;
			}
			return viewType;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int viewType = getItemViewType(position);
			if (convertView == null) {
				// Holder fields are looked up once per new row and cached in the tag. Recycled
				// rows read them back instead of calling findViewById again.
				commentItem = new CommentItem();
				convertView = getLayoutInflater().inflate(
						R.layout.item_post_comment, null);
				commentItem.icon = (RoundImageView) convertView
						.findViewById(R.id.icon_comment);
				commentItem.pusername = (TextView) convertView
						.findViewById(R.id.puser_comment);
				commentItem.time = (TextView) convertView
						.findViewById(R.id.time_comment);
				commentItem.content = (TextView) convertView
						.findViewById(R.id.content_comment);
				commentItem.ll_bb = (LinearLayout) convertView
						.findViewById(R.id.ll_bb);
				commentItem.buser = (TextView) convertView
						.findViewById(R.id.b_user);
				commentItem.bcontent = (TextView) convertView
						.findViewById(R.id.b_comment);

				commentItem.likecount = (TextView) convertView
						.findViewById(R.id.like_comment);
				commentItem.iv_like_comment = (ImageView) convertView
						.findViewById(R.id.iv_like_comment);
				commentItem.comment = (TextView) convertView
						.findViewById(R.id.comment_comment);
				commentItem.delete_comment = (ImageView) convertView
						.findViewById(R.id.delete_comment);
				commentItem.img_usertype = (ImageView) convertView
						.findViewById(R.id.img_usertype);
				commentItem.tv_del_comment = (TextView) convertView
						.findViewById(R.id.tv_del_comment);
				commentItem.floor_comment = (TextView) convertView
						.findViewById(R.id.floor_comment);
				commentItem.item_list = (NoScrollGridView) convertView
						.findViewById(R.id.item_list);
				commentItem.tv_medel_comment = (TextView) convertView
						.findViewById(R.id.tv_medel_comment);
				commentItem.view = convertView.findViewById(R.id.view);

				convertView.setTag(commentItem);
			} else {
				commentItem = (CommentItem) convertView.getTag();
			}
			commentItem.pusername.setText(list.get(position).getUsername());// 获取用户名
			// ctime is in seconds; appending "000" converts it to milliseconds for df.
			commentItem.time.setText(df.format(Long.parseLong((list.get(position)
					.getCtime() + "000"))));// 获取评论时间
			commentItem.content.setText(list.get(position).getComment());// 获取评论内容
			// 判断是否有被回复的用户
			if (list.get(position).getBusername() != null
					&& !"".equals(list.get(position).getBusername())) {
				// The quoted-reply block appears only when a replied-to user name is present. It
				// trades places with the spacer view.
				commentItem.ll_bb.setVisibility(View.VISIBLE);
				commentItem.view.setVisibility(View.GONE);
			} else {
				commentItem.ll_bb.setVisibility(View.GONE);
				commentItem.view.setVisibility(View.VISIBLE);
			}
			// is_forumer 1 and 2 pick two different badge images; any other value hides the badge.
			commentItem.img_usertype.setVisibility(View.VISIBLE);
			if (list.get(position).getIs_forumer() == 1) {
				commentItem.img_usertype.setImageResource(R.drawable.xiaoadmin);
			} else if (list.get(position).getIs_forumer() == 2) {
				commentItem.img_usertype.setImageResource(R.drawable.admin1);
			} else {
				commentItem.img_usertype.setVisibility(View.GONE);
			}
			// Builds "user:comment" and colors the "user:" prefix. For example, busername "a" and
			// bcomment "hi" give "a:hi" with "a:" highlighted.
			String user = list.get(position).getBusername() + ":";
			String wholeStr = list.get(position).getBusername() + ":"
					+ list.get(position).getBcomment();
			StringFormatUtil spanStr = new StringFormatUtil(
					PostInfoActivity.this, wholeStr, user,
					R.color.common_txt_highlight).fillColor();
			commentItem.buser.setText(spanStr.getResult());
			commentItem.likecount.setText(list.get(position).getAdmire_count()
					+ "");
			commentItem.floor_comment
					.setText(list.get(position).getFloor_id());

			imageLoader.displayImage(list.get(position).getUseravatar(),
					commentItem.icon);
			// The like icon reflects is_admire: 0 shows the unfilled variant and anything else the
			// filled one.
			if (list.get(position).getIs_admire() == 0) {
				commentItem.iv_like_comment.setImageResource(R.drawable.htz);
			} else {
				commentItem.iv_like_comment.setImageResource(R.drawable.htz3);
			}
			// Posts flagged as small-agent show the moderator delete link on every row. Otherwise
			// only the user's own rows (view type 1) show the user delete link, and other rows
			// hide both.
			if (post.getIs_small_agent() == 1) {
				commentItem.tv_medel_comment.setVisibility(View.VISIBLE);
			} else if (viewType == 1) {
				commentItem.tv_del_comment.setVisibility(View.VISIBLE);
			} else {
				commentItem.tv_medel_comment.setVisibility(View.GONE);
				commentItem.tv_del_comment.setVisibility(View.GONE);
			}
			commentItem.iv_like_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (CINAPP.getInstance().getUserId() == -1) {
						geintent();
					} else {
						// The icon is disabled while the request is in flight so repeated taps do
						// not send duplicate likes. It is enabled again when the server answers.
						v.setEnabled(false);
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("user_id", CINAPP.getInstance().getUserId());
						params.put("post_id", post.getId());
						params.put("comment_id", list.get(position).getId());
						params.put("is_admire", 1);
						params.put("is_cancel", 0);
						client.post("https://app.forum.example/index.php?s=/Api2/Topic/admire", params,
								new JsonHttpResponseHandler() {
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onFinish() {
										super.onFinish();
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										Log.e("onfail", responseString);
									}

									// onSuccess定义了服务器响应状态（statusCode）为200的情况
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										Gson gson = new Gson();
										WebResponse webResponse = gson
												.fromJson(response.toString(),
														WebResponse.class);
										if (webResponse.getCode() == 200) {
											v.setEnabled(true);
											Toast.makeText(PostInfoActivity.this,
													webResponse.getMsg(), Toast.LENGTH_LONG)
													.show();
											// On success the row's count is raised by one and it
											// is marked liked locally, so the list updates without
											// refetching.
											if (is_cancel == 0) {
												list.get(position)
														.setAdmire_count(
																list.get(
																		position)
																		.getAdmire_count() + 1);
												list.get(position).setIs_admire(
														1);
												commentAdapter
														.notifyDataSetChanged();
											}

										} else {
											v.setEnabled(true);
											Toast.makeText(PostInfoActivity.this,
													webResponse.getMsg(), Toast.LENGTH_LONG)
													.show();
										}
									}

								});
					}
				}
			});
			// Replying to a specific comment passes its id as "comment_id", alongside the post id,
			// on request 1002.
			commentItem.comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CINAPP.getInstance().getUserId() != -1) {
						Intent intent = new Intent();
						intent.putExtra("postid", post.getId());
						intent.putExtra("comment_id", list.get(position)
								.getId());
						intent.setClass(PostInfoActivity.this,
								ReplyActivity.class);
						startActivityForResult(intent, 1002);
					} else {
						geintent();
					}
				}
			});
			// Dialog kind 0 runs deleteComment and kind 1 runs medeleteComment, both for this row.
			commentItem.tv_del_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDialog(0, position);
				}
			});
			commentItem.tv_medel_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDialog(1, position);
				}
			});
			// Rows with pictures get a thumbnail grid that opens the full-size pager. Rows without
			// pictures clear the adapter so a recycled row does not keep another comment's images.
			if (list.get(position).getPics() != null
					&& list.get(position).getPics().size() > 0) {
				ListImageAdapter listImageAdapter = new ListImageAdapter(
						list.get(position).getPics());
				commentItem.item_list.setAdapter(listImageAdapter);
				commentItem.item_list
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int imagePosition, long id) {
								imageBrower1(imagePosition, list.get(position)
										.getPics());
							}
						});
				commentItem.view.setVisibility(View.GONE);
			} else {
				commentItem.item_list.setAdapter(null);
				commentItem.view.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * View holder for one comment row, stored in the row's tag.
	 */
	class CommentItem {
		LinearLayout ll_bb;
		RoundImageView icon;
		TextView pusername;
		TextView time;
		TextView content, buser, bcontent;
		ImageView delete_comment, img_usertype, iv_like_comment;
		TextView likecount, comment, tv_del_comment, tv_medel_comment;
		TextView commentcount, floor_comment;
		NoScrollGridView item_list;
		View view;

	}

	/**
	 * Thumbnail grid for a comment's pictures. An empty or null URL clears the image; otherwise
	 * "_thumb" is inserted before the last dot, so "p/a.jpg" loads "p/a_thumb.jpg".
	 */
	class ListImageAdapter extends BaseAdapter {
		private List<Pic> mThumbIds;

		public ListImageAdapter(List<Pic> list) {
			mThumbIds = list;

		}

		@Override
		public int getCount() {
			return mThumbIds.size();
		}

		@Override
		public Object getItem(int position) {

			return mThumbIds.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvItem gvItem;
			if (convertView == null) {
				gvItem = new GvItem();
				convertView = getLayoutInflater().inflate(
						R.layout.item_post_info_lv, null);
				gvItem.topic_gv = (ImageView) convertView
						.findViewById(R.id.topic_gv);
				convertView.setTag(gvItem);
			} else {
				gvItem = (GvItem) convertView.getTag();
			}
			// Wrapping the ImageView in an aware object lets the image loader target the recycled
			// view correctly.
			ImageAware imageAware = new ImageViewAware(gvItem.topic_gv, false);
			if (mThumbIds.get(position).getImg_url() == null
					|| "".equals(mThumbIds.get(position).getImg_url())) {
				gvItem.topic_gv.setImageBitmap(null);

			} else {
				String imgurl = mThumbIds.get(position).getImg_url();
				int i = imgurl.lastIndexOf(".");
				StringBuilder bigurl = new StringBuilder(imgurl);
				bigurl.insert(i, "_thumb");
				ImageLoader.getInstance().displayImage(bigurl.toString(),
						imageAware, options);
			}

			return convertView;

		}
	}

	/**
	 * Holder for a single thumbnail image, shared by both picture grids.
	 */
	class GvItem {
		ImageView topic_gv;
	}

	/**
	 * Vote option list bound to opList. Tapping a row votes for that option.
	 */
	class OptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return opList.size();
		}

		@Override
		public Object getItem(int position) {
			return opList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			OptionItem item;
			if (convertView == null) {
				item = new OptionItem();
				convertView = getLayoutInflater().inflate(
						R.layout.item_option_tv, null);
				item.textview1 = (TextView) convertView
						.findViewById(R.id.textview1);
				item.textview2 = (TextView) convertView
						.findViewById(R.id.textview2);
				convertView.setTag(item);
			} else {
				item = (OptionItem) convertView.getTag();
			}
			item.textview1.setText(opList.get(position).getOption());
			// The percentage appears once an option has at least one vote. The text is set either
			// way.
			if (opList.get(position).getVote_count() > 0) {
				item.textview2.setVisibility(View.VISIBLE);
			}

			item.textview2.setText(opList.get(position).getVote_percent() + "%");
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doVote(opList.get(position).getOption_id());
				}
			});
			return convertView;

		}
	}

	class OptionItem {
		TextView textview1, textview2;
	}

	/**
	 * Sends the vote. On a 200 code it reloads the whole post through initData, so the option
	 * percentages refresh.
	 */
	public void doVote(int option_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("post_id", post.getId());
		params.put("option_id", option_id);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/doVote", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// onSuccess定义了服务器响应状态（statusCode）为200的情况
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				WebResponse webResponse = gson.fromJson(response.toString(),
						WebResponse.class);
				if (webResponse.getCode() == 200) {
					Toast.makeText(PostInfoActivity.this,
							webResponse.getMsg(), Toast.LENGTH_LONG).show();
					initData();

				} else {
					Toast.makeText(PostInfoActivity.this,
							webResponse.getMsg(), Toast.LENGTH_LONG).show();

				}

			}

		});
	}

	/**
	 * 评论dialog
	 */
	private void showCommentDialog2(final int flag) {

		// Comment input using CommentPopWindow anchored at the bottom of mainLayout. Submitting
		// posts through commentComment with the given flag.
		menuWindow = new CommentPopWindow(PostInfoActivity.this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String cName = menuWindow.getComment().getText()
								.toString();

						commentComment(currCommnetid, cName, flag);

						menuWindow.dismiss();
					}
				});

		menuWindow.showAtLocation((View) findViewById(R.id.mainLayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// The keyboard request is delayed 100 ms by a Timer so that the popup's field is on screen
		// before showSoftInput targets it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) menuWindow
						.getComment().getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(menuWindow.getComment(), 0);
			}
		}, 100);
	}

	/**
	 * Same comment input built as a bottom AlertDialog around dialog_comment. The save button
	 * posts with the given flag and closes the dialog.
	 */
	private void showCommentDialog1(final int flag) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_comment, null);

		dialog = new AlertDialog.Builder(this).create();

		dialog.setView(layout);
		final EditText et_e_c_name = (EditText) layout
				.findViewById(R.id.et_e_c_name);
		et_e_c_name.setFocusable(true);
		et_e_c_name.setFocusableInTouchMode(true);
		et_e_c_name.requestFocus();
		Button btnOK = (Button) layout.findViewById(R.id.dialog_save);

		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String cName = et_e_c_name.getText().toString();
				commentComment(currCommnetid, cName, flag);
				dialog.dismiss();
			}
		});

		// Full width, wrap-content height and bottom gravity make the dialog sit like an input
		// bar.
		dialog.getWindow().setAttributes(
				new WindowManager.LayoutParams(
						android.view.WindowManager.LayoutParams.FILL_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT));// 设置窗口布局
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_e_c_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_e_c_name, 0);
			}
		}, 100);

	}

	private void showCommentDialog(int flag) {
		// The comment popup is built once and the same window and field are reused on later calls.
		if (popWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(PostInfoActivity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_comment, null);
			et_comment = (EditText) view.findViewById(R.id.et_e_c_name);
			btnOk = (Button) view.findViewById(R.id.dialog_save);
			btnOk.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String cName = et_comment.getText().toString();
					commentComment(currCommnetid, cName, flag);
					popWindow.dismiss();
				}
			});
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}

		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		// 0x40000000 is black at one quarter alpha in ARGB, which dims the screen behind the
		// input.
		popWindow.setBackgroundDrawable(new ColorDrawable(0x40000000));

		// ADJUST_RESIZE lets the popup move above the soft keyboard instead of being covered.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM,
				0, 0);
		popWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupInputMethodWindow();

	}

	/**
	 * Toggles the soft keyboard on the next pass of the main looper, after the popup has been
	 * shown.
	 */
	private void popupInputMethodWindow() {

		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) et_comment
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * 评论以楼为单位
	 */
	public void commentComment(int comment_id, String comment, int flag) {
		// Empty text stops with a toast before any request. Flag 0 sends comment_id as a reply to
		// a comment; any other flag posts against the post only.
		if (TextUtils.isEmpty(comment)) {

			Toast.makeText(this, "请填写评论内容！", Toast.LENGTH_LONG).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("post_id", post.getId());
			if (flag == 0) {
				params.put("comment_id", comment_id);
			}
			params.put("comment", comment);
			client.post("https://app.forum.example/index.php?s=/Api2/Topic/comment", params, new JsonHttpResponseHandler() {
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.e("onfail", responseString);
				}

				// onSuccess定义了服务器响应状态（statusCode）为200的情况
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					com.ixvitec.cin.gson.post.WebResponse webResponse = gson
							.fromJson(response.toString(),
									com.ixvitec.cin.gson.post.WebResponse.class);
					if (webResponse.getCode() == 200) {
						Toast.makeText(PostInfoActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PostInfoActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
					}
					// After any server answer the popup and keyboard are closed and the comments
					// are fetched again with the current page and mode.
					popWindow.dismiss();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(lv_comment.getApplicationWindowToken(), 0);
					}
					getComments();

				}

			});

		}
	}

	/**
	 * 获取不关注的列表
	 */
	private void getNoFocusTopic() {
		// Fetches topics with user_id 0 and appends each title and id to the parallel topic lists
		// used by showWheel. Repeated successes would add entries again.
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", 0);
		sendclient.get("https://app.forum.example/index.php?s=/Api2/Topic/topicList", sendparams,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						final com.ixvitec.cin.gson.topic.Response topicResponse = gson
								.fromJson(
										response.toString(),
										com.ixvitec.cin.gson.topic.Response.class);
						if (topicResponse.getCode() == 200) {
							Log.e("aaa", response.toString());
							nofocuslist = topicResponse.getData();
							for (int i = 0; i < nofocuslist.size(); i++) {
								topic.add(nofocuslist.get(i).getTitle());
								topic_ids.add(nofocuslist.get(i).getId());

							}
						}
					}

				});
	}

	/**
	 * 话题转移dialog
	 */
	private void showWheel() {
		View outerView = LayoutInflater.from(this).inflate(
				R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		// Offset 1 pads the wheel, so the selectedIndex it reports is one past the list index. The
		// listener subtracts 1, mapping wheel index 1 to topic_ids[0].
		wv.setOffset(1);
		wv.setItems(topic);
		wv.setSeletion(0);
		// Preselects the first topic so that confirming without scrolling moves the post there.
		// topic_ids must not be empty, or get(0) throws.
		topic_id = topic_ids.get(0);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				topic_id = topic_ids.get(selectedIndex - 1);

			}
		});
		new AlertDialog.Builder(this)
				.setView(outerView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								toTopic();

							}
						}).setNeutralButton("取消", null).show();

	}

	/**
	 * 转移话题
	 */
	private void toTopic() {
		// Moves the post to topic_id with category 0. The result is only reported by toast and the
		// post is not reloaded.
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("uid", CINAPP.getInstance().getUserId());
		sendparams.put("id", postid);
		sendparams.put("tid", topic_id);
		sendparams.put("category_id", 0);
		sendclient.post("https://app.forum.example/index.php?s=/Api2/topic/editcate", sendparams,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(getApplicationContext(),
									webResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									webResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}

	/**
	 * 管理操作
	 * 
	 * @param do_type
	 * @param is_cancel
	 */
	private void doPost(int do_type, int is_cancel) {
		// do_type 0 and 1 come from the top and honor buttons, where is_cancel 1 undoes a flag
		// already set; bt3 sends do_type 2. A 200 code returns type "1" and the score in ext to
		// the caller, then closes the screen.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", post.getId());
		params.put("do_type", do_type);
		params.put("is_cancel", is_cancel);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/doPost", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// onSuccess定义了服务器响应状态（statusCode）为200的情况
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				com.ixvitec.cin.gson.response.WebResponse webResponse = gson
						.fromJson(response.toString(),
								com.ixvitec.cin.gson.response.WebResponse.class);
				if (webResponse.getCode() == 200) {
					Toast.makeText(PostInfoActivity.this,
							webResponse.getMsg(), Toast.LENGTH_LONG).show();
					in.putExtra("num", ext.getScore() + "");
					in.putExtra("type", "1");
					setResult(1001, in);
					ll_popup.clearAnimation();
					finish();
				} else {
					Toast.makeText(PostInfoActivity.this,
							webResponse.getMsg(), Toast.LENGTH_LONG).show();
					ll_popup.clearAnimation();
				}

			}

		});

	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Image options are set here, before any picture grid adapter created in the callback uses
		// them.
		options = Options.getListOptions();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", postid);
		// The User-Agent is built from the device model and release captured in onCreate.
		client.addHeader("User-Agent", "Mobile  " + model + " , Android  "
				+ release);
		client.get("https://app.forum.example/index.php?s=/Api2/Topic/postInfo", params, new JsonHttpResponseHandler() {
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// onSuccess定义了服务器响应状态（statusCode）为200的情况
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("postinfo", response.toString());
				Gson gson = new Gson();
				WebResponse web = gson.fromJson(response.toString(),
						WebResponse.class);
				// The response is first parsed with the generic shape to check the code. Only a
				// 200 is parsed again into the full post shape.
				if (web.getCode() == 200) {
					com.ixvitec.cin.gson.post.WebResponse webResponse = gson
							.fromJson(response.toString(),
									com.ixvitec.cin.gson.post.WebResponse.class);
					post = webResponse.getData();
					response_ext = webResponse.getExt();
					// getManager needs post.getTid(), so it runs only after `post` is assigned.
					getManager();
					item_title.setText(post.getTitle());
					ImageLoader.getInstance().displayImage(post.getAvatar(),
							item_avatar);
					item_source.setText(post.getAuthor());
					publish_time.setText(df.format(Long.parseLong(post
							.getCtime() + "000")));// 显示时间
					tv_goldnum.setText("当前柒币：" + response_ext.getGivetotal());
					tv_gradenum.setText(response_ext.getGivers() + "人评分");
					if (response_ext.getIs_gived() == 1) {
						img_grade_main.setImageResource(R.drawable.ping4);
					}

					if (post.getIs_collect() == 1) {
						img_collect.setImageResource(R.drawable.star1);
					}
					if (post.getIs_like() == 1) {
						img_zan.setImageResource(R.drawable.htz1);
					}
					// Owners see the delete link and never the scoring button; the edit entry
					// appears only when topic_type is 0. Other users see the scoring button unless
					// the ext flags them as a moderator.
					if (post.getUser_id() == CINAPP.getInstance().getUserId()) {
						// 删除按钮
						tv_delete_post.setVisibility(View.VISIBLE);
						if (post.getTopic_type() == 0) {
							ll_mycard.setVisibility(View.VISIBLE);
						} else {
							ll_mycard.setVisibility(View.GONE);
						}
						ll_grade.setVisibility(View.GONE);
					} else {
						tv_delete_post.setVisibility(View.GONE);
						ll_mycard.setVisibility(View.GONE);
						if (response_ext.getForumer() == 0) {
							ll_grade.setVisibility(View.VISIBLE);
						} else {
							ll_grade.setVisibility(View.GONE);
						}
					}
					tv_delete_post.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getDialog(2, 0);
						}
					});

					// Type 0 is a normal post. With topic_type 0 the body is plain text with
					// brackets and &quot; removed; otherwise it is rendered as HTML in the
					// WebView.
					if (post.getType() == 0) {
						if (post.getTopic_type() == 0) {
							item_content.setText(post.getContent()
									.replace("[", "").replace("]", "")
									.replace("&quot;", ""));
						} else {
							item_content.setVisibility(View.GONE);
							web_content.setVisibility(View.VISIBLE);
							initWebView();
						}
						item_img.setVisibility(View.VISIBLE);
						if (post.getPics().size() > 0) {
							item_img.setAdapter(new ImageAdapter(post.getPics()));
							item_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int imagePosition, long id) {
									imageBrower(imagePosition, post.getPics());
								}
							});
						}
					}
					// Type 1 is a vote post: text and pictures as in type 0, plus the option list
					// bound to post.getVote().
					if (post.getType() == 1) {
						item_content.setText(post.getContent()
								.replace("[", "").replace("]", "")
								.replace("&quot;", ""));
						item_img.setVisibility(View.VISIBLE);
						if (post.getPics().size() > 0) {
							item_img.setAdapter(new ImageAdapter(post.getPics()));
							item_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int imagePosition, long id) {
									imageBrower(imagePosition, post.getPics());
								}
							});
						}
						lv_option.setVisibility(View.VISIBLE);
						if (post.getVote() != null && post.getVote().size() > 0) {
							opList = post.getVote();
							optionAdapter.notifyDataSetChanged();
							lv_option.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}
					// Type 2 embeds images in escaped markup. For each line, text before "&lt;" is
					// kept and the URL between "src='" and "'/&gt;" becomes a picture. For
					// example, "cap&lt;img src='u.jpg'/&gt;" yields text "cap\n" and picture
					// "u.jpg".
					if (post.getType() == 2) {
						String text = "";
						if (post.getContent().indexOf("\n") > -1) {
							String[] lines = post.getContent()
									.replace("[", "").replace("]", "")
									.replace("&quot;", "").split("\n");
							List<Cover> covers = new ArrayList<Cover>();
							for (int i = 0; i < lines.length; i++) {
								// Lines without "&lt;" add nothing to the text shown in the
								// multi-line case.
								if (lines[i].indexOf("&lt;") > -1) {
									text += lines[i].substring(0,
											lines[i].indexOf("&lt;")) + "\n";
									Log.e(text, text);
								}

								if (lines[i].indexOf("src='") > -1) {
									Cover cover = new Cover();
									Log.e("url", lines[i].substring(
											lines[i].indexOf("src='") + 5,
											lines[i].indexOf("'/&gt;")));
									cover.setImg_url(lines[i].substring(
											lines[i].indexOf("src='") + 5,
											lines[i].indexOf("'/&gt;")));
									covers.add(cover);
								}

							}
							// The parsed covers replace the post's picture list, so the share
							// image and the image pager use the extracted URLs.
							post.setPics(covers);
							item_content.setText(text);
						} else {
							item_content.setText(post.getContent()
									.replace("[", "").replace("]", "")
									.replace("&quot;", ""));
						}

						if (post.getPics().size() > 0) {
							item_img.setVisibility(View.VISIBLE);
							item_img.setAdapter(new ImageAdapter(post.getPics()));
							item_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int imagePosition, long id) {
									imageBrower(imagePosition, post.getPics());
								}
							});
						} else {
							item_img.setVisibility(View.GONE);
						}
					}
					// Once the header is filled, comments always restart from page 1 in replace
					// mode.
					currentPage = 1;
					type = 0;
					getComments();
				} else {
					// A non-200 code closes the loading dialog and the screen after a toast.
					customDialog.dismiss();
					Toast.makeText(PostInfoActivity.this, "服务器正在维护中,请重试",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	/**
	 * Renders HTML post bodies. TEXT_AUTOSIZING needs API 19 (KITKAT), so older versions fall back
	 * to NORMAL layout. The content is wrapped by CommonUtils.getHtmlData and loaded with a null
	 * base URL.
	 */
	public void initWebView() {
		web_content.getSettings().setDefaultTextEncodingName("utf-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web_content.getSettings().setLayoutAlgorithm(LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			web_content.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		}
		web_content.setVerticalScrollBarEnabled(false);
		web_content.setVerticalScrollbarOverlay(false);
		web_content.setHorizontalScrollBarEnabled(false);
		web_content.setHorizontalScrollbarOverlay(false);
		Log.e("aaa", CommonUtils.getHtmlData(post.getContent()));
		web_content.loadDataWithBaseURL(null, CommonUtils.getHtmlData(post
				.getContent()), "text/html", "UTF-8", null);
		web_content.getSettings().setJavaScriptEnabled(false);
	}

	/**
	 * 删除帖子
	 * 
	 * @param id
	 */
	private void deletepost(int id) {
		// Deletes the whole post (is_topic 1). On a 200 code the score change from ext goes to the
		// caller with type "1", and the screen closes.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", id);
		params.put("is_topic", 1);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/deletecomment", params,
				new JsonHttpResponseHandler() {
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

						com.ixvitec.cin.gson.post.ext.WebResponse webResponse = gson
								.fromJson(
										response.toString(),
										com.ixvitec.cin.gson.post.ext.WebResponse.class);
						if (webResponse.getCode() == 200) {
							ext = webResponse.getExt();
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
							in.putExtra("num", ext.getScore() + "");
							in.putExtra("type", "1");
							setResult(1001, in);
							finish();
						} else {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
						}
					}

				});

	}

	/**
	 * Likes the post through the article endpoint with is_admire 1. Both outcomes only show the
	 * server message.
	 */
	public void praise(View v) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("id", post.getId());
		params.put("is_admire", 1);
		client.post("https://app.forum.example/index.php?s=/Api2/Article/createAdmire", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					// onSuccess定义了服务器响应状态（statusCode）为200的情况
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						com.ixvitec.cin.gson.post.WebResponse webResponse = gson
								.fromJson(
										response.toString(),
										com.ixvitec.cin.gson.post.WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
						}

					}

				});

	}

	/**
	 * Toggles the list position: from the top it jumps to the last row, and from anywhere else
	 * back to the top.
	 */
	public void comment(View v) {
		if (lv_comment.getFirstVisiblePosition() == 0) {
			lv_comment.setSelection(lv_comment.getCount() - 1);
		} else {
			lv_comment.setSelection(0);
		}
	}

	/**
	 * Opens the share board with four platforms. The platform the user taps is handled by
	 * shareBoardlistener, which builds the actual share.
	 */
	public void shares(View v) {
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {
			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
					SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA,
					SHARE_MEDIA.QQ
			};
			Log.e("aaa", post.getId()+"");
			new ShareAction(this).setDisplayList(displaylist)
					.setListenerList(umShareListener)
					.setShareboardclickCallback(shareBoardlistener)
					.withText(post.getTitle())
					.withTitle("示例论坛")
					.withTargetUrl(
							"https://app.forum.example/index.php?s=/Share/detail/id/"
									+ post.getId() + "/is_mobile/1").open();
		}
	}

	/**
	 * Builds a fresh moderator popup on every call. Button labels and the is_cancel value are read
	 * from the post's current flags.
	 */
	public void manage(View v) {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.ipopwin_manage, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.btn1);
		Button bt2 = (Button) view.findViewById(R.id.btn2);
		Button bt3 = (Button) view.findViewById(R.id.btn3);
		Button bt4 = (Button) view.findViewById(R.id.btn4);
		Button bt5 = (Button) view.findViewById(R.id.btn5);
		Button bt6 = (Button) view.findViewById(R.id.btn6);
		Button bt7 = (Button) view.findViewById(R.id.btn7);
		LinearLayout ll_wrap_pop2 = (LinearLayout) view
				.findViewById(R.id.ll_wrap_pop2);
		// The second button block appears only for topic_type 0 posts, the same condition that
		// shows the owner's edit entry.
		if (post.getTopic_type() == 0) {
			ll_wrap_pop2.setVisibility(View.VISIBLE);
		} else {
			ll_wrap_pop2.setVisibility(View.GONE);
		}
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setText(post.getIs_top() == 0 ? "置顶" : "取消置顶");
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// is_cancel is 0 when the post is not pinned and 1 when it is, so the same button
				// either sets or clears the flag.
				doPost(0, post.getIs_top() == 0 ? 0 : 1);
			}
		});
		bt2.setText(post.getIs_honor() == 0 ? "精华" : "取消精华");
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPost(1, post.getIs_honor() == 0 ? 0 : 1);
			}
		});
		bt3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPost(2, 0);
			}
		});

		bt4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent(PostInfoActivity.this,
						PostActivity2.class);
				intent.putExtra("id", post.getId() + "");
				intent.putExtra("tid", post.getTid() + "");
				startActivityForResult(intent, 1005);
			}
		});
		bt6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				showWheel();
			}
		});
		bt7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(response_ext.getIs_gived()==1){
					Toast.makeText(getApplicationContext(), "您已评过本贴", Toast.LENGTH_SHORT).show();
				}else{
					pop.dismiss();
					// Mode 1 opens the scoring dialog with a number field instead of the star row.
					showGrageDialog(1);
				}
				
			}
		});
		// The slide-in animation starts on the content before the popup is shown at the bottom of
		// parentView.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Share callbacks from the share library depend on forwarding the activity result to it
		// here.
		CINAPP.getUMShareAPI().onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A reply result reloads page 1 and reads "num" as an integer. A missing extra makes
			// parseInt throw. Nonzero values show the score popup, so 3 displays "+3".
			if (requestCode == 1002) {
				type = 0;
				currentPage = 1;
				getComments();
				num = Integer.parseInt(data.getStringExtra("num"));
				if (num == 0) {
					return;
				}
				getPopupWindow(this, num);
			}
			// The "type" extra is copied into the result intent, and "1" reloads the post.
			if (requestCode == 1005) {
				resultType = Integer.parseInt(data.getStringExtra("type"));
				in.putExtra("type", resultType + "");
				if (resultType == 1) {
					initData();
				}
			}
		}
	}

	/**
	 * Requests one page of comments using the shared page, sort and filter fields. The type field
	 * decides, when the response arrives, whether rows replace or extend `list`.
	 */
	private void getComments() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("post_id", postid);
		sendparams.put("page", currentPage);
		sendparams.put("page_size", pageSize);
		sendparams.put("sort", sort);
		sendparams.put("is_poster", is_poster);
		Log.e("aaa", "sort=" + sort);
		sendclient.get("https://app.forum.example/index.php?s=/Api2/Topic/commentList", sendparams,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						Log.e("getComments", response.toString());
						Gson gson = new Gson();
						final com.ixvitec.cin.gson.post.comment.Response commentResponse = gson
								.fromJson(
										response.toString(),
										com.ixvitec.cin.gson.post.comment.Response.class);

						if (commentResponse.getCode() == 200) {
							List<com.ixvitec.cin.gson.post.comment.Data> pageList = commentResponse
									.getData();
							if (type == 0) {
								list.clear();
								list.addAll(pageList);
								// An empty first page shows one of two prompts depending on the
								// filter and turns off load-more. A non-empty page turns load-more
								// back on.
								if (list.size() == 0) {
									if (is_poster == 0) {
										tv_addcomment.setVisibility(View.VISIBLE);
										tv_floorcomment.setVisibility(View.GONE);
									} else {
										tv_addcomment.setVisibility(View.GONE);
										tv_floorcomment.setVisibility(View.VISIBLE);
									}
									pull_view.setLoadMoreEnable(false);
								} else {
									pull_view.setLoadMoreEnable(true);
									lv_comment.setVisibility(View.VISIBLE);
									tv_addcomment.setVisibility(View.GONE);
									tv_floorcomment.setVisibility(View.GONE);
								}
							} else {
								list.addAll(pageList);

							}
							commentAdapter.notifyDataSetChanged();
							// The loading dialog opened by onCreate or the sort toggle is closed
							// only on a 200 code.
							customDialog.dismiss();
						}
					}

				});
	}

	/**
	 * Likes the post through the topic admire endpoint without a comment id. On success the like
	 * icon switches to its filled state.
	 */
	public void like(View v) {
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("post_id", post.getId());
			params.put("is_admire", 1);
			params.put("is_cancel", 0);
			client.post("https://app.forum.example/index.php?s=/Api2/Topic/admire", params, new JsonHttpResponseHandler() {
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.e("onfail", responseString);
					Toast.makeText(PostInfoActivity.this, responseString, Toast.LENGTH_LONG)
							.show();
				}

				// onSuccess定义了服务器响应状态（statusCode）为200的情况
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					WebResponse webResponse = gson.fromJson(response.toString(),
							WebResponse.class);
					Log.e("aaa", response.toString());
					if (webResponse.getCode() == 200) {
						Toast.makeText(PostInfoActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
						img_zan.setImageResource(R.drawable.htz1);
					} else {
						Toast.makeText(PostInfoActivity.this,
								webResponse.getMsg(), Toast.LENGTH_LONG).show();
					}

				}

			});
		}
	}

	public void favirate() {
		if (CINAPP.getInstance().getUserId() == -1) {
			geintent();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("user_id", CINAPP.getInstance().getUserId());
			params.put("topic_id", postid);
			// Sends the opposite of the current collect flag. On success the local flag and star
			// icon flip, so 0 sends 1 and then shows star1.
			int Is_collect = post.getIs_collect() == 0 ? 1 : 0;
			params.put("is_collect", Is_collect);
			client.post("https://app.forum.example/index.php?s=/Api2/Topic/collect", params, new JsonHttpResponseHandler() {
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				// onSuccess定义了服务器响应状态（statusCode）为200的情况
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Gson gson = new Gson();
					ReturnData returnData = gson.fromJson(response.toString(),
							ReturnData.class);
					if (returnData.getCode() == 200) {

						Toast.makeText(PostInfoActivity.this,
								returnData.getMsg(), Toast.LENGTH_LONG).show();
						if (post.getIs_collect() == 1) {
							post.setIs_collect(0);
							img_collect.setImageResource(R.drawable.star);
						} else {
							post.setIs_collect(1);
							img_collect.setImageResource(R.drawable.star1);
						}

					} else {
						Toast.makeText(PostInfoActivity.this,
								returnData.getMsg(), Toast.LENGTH_LONG).show();
					}

				}

			});
		}

	}

	/**
	 * Renders `advs` as an image with its remark. Rows are inflated from the application context
	 * and reused through AdvHolder.
	 */
	class AdvancedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return advs.size();
		}

		@Override
		public Object getItem(int position) {
			return advs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplication()).inflate(
						R.layout.item_lv_advanced, null);
				holder = new AdvHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.text = (TextView) convertView
						.findViewById(R.id.editText1);
				convertView.setTag(holder);
			} else {
				holder = (AdvHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					advs.get(position).getImg_url(), holder.image,
					options);
			holder.text.setText(advs.get(position).getImg_remark());
			return convertView;
		}

	}

	public class AdvHolder {
		public TextView text;
		public ImageView image;
	}

	/***
	 * 将listView添加到ScrollView上
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// 获取listView的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure and the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		// Each row is measured with unspecified specs (0, 0) and the dividers between rows are
		// added. Three 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
		int totalHeight = 0;
		final int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Collects every cover URL and opens the image pager at the tapped index.
	 */
	protected void imageBrower(int position, List<Cover> covers) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Cover c : covers) {
			urls.add(c.getImg_url());
		}
		Intent intent = new Intent(PostInfoActivity.this,
				ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Same as imageBrower, for comment pictures.
	 */
	protected void imageBrower1(int position, List<Pic> covers) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Pic c : covers) {
			urls.add(c.getImg_url());
		}
		Intent intent = new Intent(PostInfoActivity.this,
				ImagePagerActivity.class);
		intent.putStringArrayListExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Post picture grid. Each URL is assumed to contain a dot: "_thumb" goes before the last one,
	 * and with no dot lastIndexOf returns -1 and insert throws.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<Cover> mThumbIds;

		public ImageAdapter(List<Cover> list) {
			mThumbIds = list;

		}

		@Override
		public int getCount() {
			return mThumbIds.size();
		}

		@Override
		public Object getItem(int position) {

			return mThumbIds.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvItem gvItem;
			if (convertView == null) {
				gvItem = new GvItem();
				convertView = getLayoutInflater().inflate(
						R.layout.item_post_info_gv, null);
				gvItem.topic_gv = (ImageView) convertView
						.findViewById(R.id.topic_gv);
				convertView.setTag(gvItem);
			} else {
				gvItem = (GvItem) convertView.getTag();
			}
			String imgurl = mThumbIds.get(position).getImg_url();
			int i = imgurl.lastIndexOf(".");
			StringBuilder bigurl = new StringBuilder(imgurl);
			bigurl.insert(i, "_thumb");
			ImageAware imageAware = new ImageViewAware(gvItem.topic_gv, false);
			ImageLoader.getInstance().displayImage(bigurl.toString(),
					imageAware, options);
			return convertView;

		}
	}

	/**
	 * Shows the manage button when the current user id matches any moderator or small moderator of
	 * the post's topic. The button is only ever made visible here, never hidden.
	 */
	private void getManager() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		Log.e("aaa", post.getTid() + "-------------------------------------");
		sendparams.put("tid", post.getTid());
		sendclient.get("https://app.forum.example/index.php?s=/Api2/Topic/moderator", sendparams,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						bigList.clear();
						smallList.clear();
						Gson gson = new Gson();
						final Response moderatorResponse = gson.fromJson(
								response.toString(), Response.class);
						if (moderatorResponse.getCode() == 200) {
							com.ixvitec.cin.gson.moderator.Data data = moderatorResponse.getData();
							bigList = data.getModerator();
							Log.e("aaa", CINAPP.getInstance().getUserId()
									+ "===");
							for (int i = 0; i < bigList.size(); i++) {
								Moderator moderator = bigList.get(i);
								if (moderator.getUser_id() == CINAPP.getInstance()
										.getUserId()) {
									btn_manage.setVisibility(View.VISIBLE);
								}
							}
							smallList = data.getSmall_moderator();
							for (int i = 0; i < smallList.size(); i++) {
								SmallModerator sm = smallList.get(i);
								if (sm.getUser_id() == CINAPP.getInstance()
										.getUserId()) {
									btn_manage.setVisibility(View.VISIBLE);
								}
							}

						}
					}

				});
	}

	/**
	 * 删除评论等 dialog
	 * 
	 * @param dialogType
	 * @param position
	 */
	private void getDialog(final int dialogType, int position) {

		// The kind and row are stored in fields because the confirm listener runs after this
		// method returns. Storing the kind in `type` also changes the load mode until a delete
		// callback resets it.
		type = dialogType;
		selectedPosition = position;
		Log.e("aaa", position + "55555555555555555555555555555");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除确认");
		builder.setMessage("是否确认删除？");
		// The negative button carries the confirm label and performs the deletion; the positive
		// button carries the cancel label and does nothing.
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (type == 0) {
							deleteComment(
									list.get(selectedPosition).getId(),
									list.get(selectedPosition).getPid());
						} else if (type == 1) {
							medeleteComment(
									list.get(selectedPosition).getId(),
									list.get(selectedPosition).getPid());
						} else if (type == 2) {
							deletepost(post.getId());
						}

					}
				});
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	/**
	 * Deletes the user's own comment (is_topic 0). On a 200 code the response is parsed again for
	 * its ext, page 1 is reloaded, and the returned score change is shown in the popup.
	 */
	private void deleteComment(int id, int pid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("comment_id", id);
		params.put("id", pid);
		params.put("is_topic", 0);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/deletecomment", params,
				new JsonHttpResponseHandler() {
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
						Log.e("aaa", response.toString());
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
							com.ixvitec.cin.gson.post.ext.WebResponse Response = gson
									.fromJson(
											response.toString(),
											com.ixvitec.cin.gson.post.ext.WebResponse.class);
							type = 0;
							currentPage = 1;
							getComments();
							ext = Response.getExt();
							getPopupWindow(PostInfoActivity.this,
									ext.getScore());
						} else {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
						}

					}

				});

	}

	/**
	 * Moderator deletion adds is_host 1. On a 200 code only page 1 is reloaded, without a score
	 * popup.
	 */
	private void medeleteComment(int id, int pid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("comment_id", id);
		params.put("id", pid);
		params.put("is_topic", 0);
		params.put("is_host", 1);
		client.post("https://app.forum.example/index.php?s=/Api2/Topic/deletecomment", params,
				new JsonHttpResponseHandler() {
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
						WebResponse webResponse = gson.fromJson(
								response.toString(), WebResponse.class);
						if (webResponse.getCode() == 200) {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
							type = 0;
							currentPage = 1;
							getComments();

						} else {
							Toast.makeText(PostInfoActivity.this,
									webResponse.getMsg(), Toast.LENGTH_LONG).show();
						}

					}

				});

	}

	/**
	 * Opens the login screen with request 1004, which onActivityResult does not act on.
	 */
	private void geintent() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1004);
	}

	/**
	 * 显示积分变化的弹窗
	 */
	public void getPopupWindow(Context context, int num) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.animation_pop, null);

		TextView tv_money = (TextView) contentView.findViewById(R.id.tv_money);
		String numText = "";
		// Positive values get a plus sign and negative values keep their minus sign, so 5 shows
		// "+5" and -2 shows "-2". Zero shows empty text.
		if (num > 0) {
			numText = "+" + num;
		} else if (num < 0) {
			numText = "" + num;
		}
		tv_money.setText(numText);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The popup takes neither focus nor touches, so the screen stays usable; it closes itself
		// after 1000 ms.
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(false);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.circle_corner_et4));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation((View) findViewById(R.id.mainLayout),
				Gravity.CENTER, 0, 0);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 1000);

	}

	/**
	 * 显示加载动画
	 */
	public void openLoading() {
		// Each call creates a new dialog and stores it here, so later dismiss calls act on the
		// most recent one.
		customDialog = new CustomDialog(this, "加载中...");
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.show();

	}

	/**
	 * 评分的dialog编辑框
	 * 
	 * @param num
	 */
	private void showGrageDialog(final int num) {
		// Mode 0 shows the seven-star picker and mode 1 a number field. The message shows the
		// remaining daily score from response_ext.
		Gragedialog = new Dialog(this, R.style.MyDialogStyle);
		Gragedialog.setContentView(R.layout.grage_dialog);
		ll_img_grage = (LinearLayout) Gragedialog
				.findViewById(R.id.ll_img_grage);
		ed_grage = (EditText) Gragedialog.findViewById(R.id.ed_grage);
		tv_context = (TextView) Gragedialog.findViewById(R.id.tv_context);
		tv_context
				.setText("您今日剩余"
						+ response_ext.getRest_score()
						+ "评论积分，每评1分，作者将会获得1柒币的收益，由平台发放，不会消耗您的柒币。");

		img_grage1 = (ImageView) Gragedialog.findViewById(R.id.img_grage1);
		img_grage1.setOnClickListener(this);
		img_grage2 = (ImageView) Gragedialog.findViewById(R.id.img_grage2);
		img_grage2.setOnClickListener(this);
		img_grage3 = (ImageView) Gragedialog.findViewById(R.id.img_grage3);
		img_grage3.setOnClickListener(this);
		img_grage4 = (ImageView) Gragedialog.findViewById(R.id.img_grage4);
		img_grage4.setOnClickListener(this);
		img_grage5 = (ImageView) Gragedialog.findViewById(R.id.img_grage5);
		img_grage5.setOnClickListener(this);
		img_grage6 = (ImageView) Gragedialog.findViewById(R.id.img_grage6);
		img_grage6.setOnClickListener(this);
		img_grage7 = (ImageView) Gragedialog.findViewById(R.id.img_grage7);
		img_grage7.setOnClickListener(this);
		// Typed mode hides the star row. Its input is validated on confirm: empty, 0, or more than
		// the remaining score each stop with a toast.
		if (num == 1) {
			ll_img_grage.setVisibility(View.GONE);
			ed_grage.setVisibility(View.VISIBLE);
		}
		btnNo_updata = (Button) Gragedialog.findViewById(R.id.btnNo_updata);
		btnNo_updata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling resets the choice, so a later dialog does not start with an earlier
				// star selection.
				gragenum = 0;
				Gragedialog.dismiss();

			}
		});
		btnConfirm_updata = (Button) Gragedialog
				.findViewById(R.id.btnConfirm_updata);
		btnConfirm_updata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num == 1) {
					if (TextUtils
							.isEmpty(ed_grage.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请输入评的分数",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (Integer.parseInt(ed_grage.getText().toString()) == 0) {
						Toast.makeText(getApplicationContext(),
								"不能输入0分,请重新输入", Toast.LENGTH_SHORT).show();
						return;
					} else if (Integer.parseInt(ed_grage.getText().toString()) > response_ext
							.getRest_score()) {
						Toast.makeText(getApplicationContext(),
								"您可评积分不足,请重新输入", Toast.LENGTH_SHORT).show();
						return;
					}
					gragenum = Integer.parseInt(ed_grage.getText()
							.toString());
				}

				// In star mode gragenum holds whatever the last star tap set, 0 if none was
				// tapped.
				getGiveScore();
				Gragedialog.dismiss();
			}
		});
		Gragedialog.show();
	}

	/**
	 * Clears all seven stars and then fills the first gragenum of them. For example, 3 fills stars
	 * 1 to 3 and leaves 4 to 7 empty; values outside 1 to 7 leave every star empty.
	 */
	private void setImg_grage() {
		img_grage1.setImageResource(R.drawable.ping0);
		img_grage2.setImageResource(R.drawable.ping0);
		img_grage3.setImageResource(R.drawable.ping0);
		img_grage4.setImageResource(R.drawable.ping0);
		img_grage5.setImageResource(R.drawable.ping0);
		img_grage6.setImageResource(R.drawable.ping0);
		img_grage7.setImageResource(R.drawable.ping0);
		switch (gragenum) {
		case 1:
			img_grage1.setImageResource(R.drawable.ping1);
			break;
		case 2:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			break;
		case 3:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			img_grage3.setImageResource(R.drawable.ping1);
			break;
		case 4:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			img_grage3.setImageResource(R.drawable.ping1);
			img_grage4.setImageResource(R.drawable.ping1);
			break;
		case 5:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			img_grage3.setImageResource(R.drawable.ping1);
			img_grage4.setImageResource(R.drawable.ping1);
			img_grage5.setImageResource(R.drawable.ping1);
			break;
		case 6:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			img_grage3.setImageResource(R.drawable.ping1);
			img_grage4.setImageResource(R.drawable.ping1);
			img_grage5.setImageResource(R.drawable.ping1);
			img_grage6.setImageResource(R.drawable.ping1);
			break;
		case 7:
			img_grage1.setImageResource(R.drawable.ping1);
			img_grage2.setImageResource(R.drawable.ping1);
			img_grage3.setImageResource(R.drawable.ping1);
			img_grage4.setImageResource(R.drawable.ping1);
			img_grage5.setImageResource(R.drawable.ping1);
			img_grage6.setImageResource(R.drawable.ping1);
			img_grage7.setImageResource(R.drawable.ping1);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends gragenum as the score for postid. A 200 code reloads the post, which refreshes
	 * response_ext so the already-scored check blocks a second attempt, and switches the grade
	 * icon.
	 */
	private void getGiveScore() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("id", postid);
		sendparams.put("num", gragenum);
		sendclient.post("https://app.forum.example/index.php?s=/Api2/Topic/giveScore", sendparams,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						ReturnData returnData = gson.fromJson(
								response.toString(), ReturnData.class);
						if (returnData.getCode() == 200) {
							initData();
							img_grade_main.setImageResource(R.drawable.ping4);
							Toast.makeText(getApplicationContext(),
									returnData.getMsg(), Toast.LENGTH_SHORT)
									.show();

						} else {
							Toast.makeText(getApplicationContext(),
									returnData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

				});
	}
}
