/*
 * Shows one of two paged lists, chosen by the integer in the "num" argument: 0 loads the user's
 * own articles through getData into list and MyArticleAdapter, and 1 loads collected topics
 * through getData2 into list2 and MyCollectAdapter. A pull-down resets page to 1 with loadMode 1,
 * and a pull-up increments page with loadMode 2. The success handlers use loadMode to decide
 * whether to replace or append rows, and loadFailed rolls page back after a failed pull-up. The
 * edit toggle in the host activity flips isEdit and redraws the rows, which shows or hides their
 * delete buttons. A delete goes through favirate or disFav, and on success either one reloads the
 * list from page 1.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.GetMyCollect;
import com.ixvitec.cin.gson.GetMyarticle;
import com.ixvitec.cin.gson.ReturnData;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Needs an arguments bundle whose "num" entry is an integer string, and a host activity whose
 * layout contains R.id.tv_edit.
 */
public class FavoriteFragment extends Fragment {

	private ListViewForScrollView mListView;
	/**
	 * One-based page number sent to the server; pull-up increments it and loadFailed takes it back
	 * after a failed pull-up.
	 */
	private int page = 1;
	private PullToRefreshScrollView sv;
	/**
	 * 0 means the initial load (build and attach a new adapter), 1 means refresh (replace rows)
	 * and 2 means load more (append rows).
	 */
	private int loadMode;
	/**
	 * These list instances are never replaced, only cleared and refilled, so the adapters, which
	 * read the fields directly, always see the current rows.
	 */
	private List<GetMyarticle.Data> list = new ArrayList<GetMyarticle.Data>();
	private List<GetMyCollect.Data> list2 = new ArrayList<GetMyCollect.Data>();
	/**
	 * Any value other than 0 or 1 makes init and both refresh callbacks load nothing.
	 */
	private int num;
	private MyArticleAdapter myArticleAdapter;
	/**
	 * Formats timestamps as month-day hour:minute in the device's default time zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
	private DisplayImageOptions options;
	private MyCollectAdapter myCollectAdapter;
	private TextView tv_edit;
	// 标志是否处于编辑状态,0-未编辑,1-正在编辑
	private int isEdit = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite, null);
		// getArguments() must be non-null and "num" must hold a parsable integer, otherwise view
		// creation throws.
		num = Integer.parseInt(getArguments().getString("num"));
		// The label is looked up in the activity, not in this fragment's view, so the click
		// listener set in init replaces any listener set earlier on the same TextView.
		tv_edit = (TextView) getActivity().findViewById(R.id.tv_edit);
		init(view);
		return view;
	}

	private void init(View view) {
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both adapters are notified, with null checks, because only the adapter for the
				// current num is ever created; redrawing makes getView reapply the delete-button
				// visibility.
				if (isEdit == 0) {
					tv_edit.setText("\u53d6\u6d88");
					// 表示正在编辑
					isEdit = 1;
					// listView刷新数据
					if (myArticleAdapter != null) {
						myArticleAdapter.notifyDataSetChanged();
					}
					if (myCollectAdapter != null) {
						myCollectAdapter.notifyDataSetChanged();
					}
				} else {
					tv_edit.setText("\u7f16\u8f91");
					// 表示退出编辑
					isEdit = 0;
					// listView刷新数据
					if (myArticleAdapter != null) {
						myArticleAdapter.notifyDataSetChanged();
					}
					if (myCollectAdapter != null) {
						myCollectAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		options = Options.getListOptions();
		sv = (PullToRefreshScrollView) view.findViewById(R.id.sv);
		// BOTH enables pull-down refresh and pull-up load-more on the same scroll view.
		sv.setMode(PullToRefreshBase.Mode.BOTH);
		sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: after three pull-ups, page is 4; a pull-down sets it back to 1 and the
				// rows are replaced instead of appended.
				if (num == 0) {
					page = 1;
					loadMode = 1;
					getData();
				} else if (num == 1) {
					page = 1;
					loadMode = 1;
					getData2();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if (num == 0) {
					// Example: page goes from 1 to 2 with loadMode 2; if the request fails,
					// loadFailed sets page back to 1.
					page++;
					loadMode = 2;
					getData();
				} else if (num == 1) {
					page++;
					loadMode = 2;
					getData2();
				}
			}
		});
		mListView = (ListViewForScrollView) view.findViewById(R.id.mListView);
		page = 1;
		// loadMode 0 makes the success handler build and attach a fresh adapter.
		loadMode = 0;
		if (num == 0) {
			getData();
		} else if (num == 1) {
			getData2();
		}
	}

	/**
	 * Requests one page of the current user's articles. The handler runs when the response
	 * arrives, so it reads page and loadMode as they are at that moment, not at request time.
	 */
	public void getData() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("page", page);
		sendclient.get("https://app.example/index.php?s=/Api2/Topic/getmyarticle", sendparams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e("json", responseString);
						loadFailed();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						loadFailed();
					}

					public void onStart() {
						super.onStart();
					};

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						// The body is parsed twice: once as ReturnData to read the status code,
						// and again as GetMyarticle only when the code is 200. Any other code is
						// treated like a network failure.
						ReturnData returnData = gson.fromJson(
								response.toString(), ReturnData.class);
						if (returnData.getCode() == 200) {
							GetMyarticle getMyarticle = gson.fromJson(
									response.toString(), GetMyarticle.class);
							Log.e("aaaa", response.toString());

							// A missing adapter takes this branch whatever loadMode is, so the
							// first successful response always attaches an adapter. Each branch
							// calls onRefreshComplete so the pull indicator stops.
							if (myArticleAdapter == null || loadMode == 0) {
								list.clear();
								myArticleAdapter = new MyArticleAdapter();
								list.addAll(getMyarticle.getData());
								mListView.setAdapter(myArticleAdapter);
								sv.onRefreshComplete();
							} else if (loadMode == 1) {
								list.clear();
								list.addAll(getMyarticle.getData());
								myArticleAdapter.notifyDataSetChanged();
								sv.onRefreshComplete();
							} else if (loadMode == 2) {
								// Example: with 10 rows shown and 10 more returned for page 2, the
								// list grows to 20 rows.
								list.addAll(getMyarticle.getData());
								myArticleAdapter.notifyDataSetChanged();
								sv.onRefreshComplete();
							}
						} else {
							loadFailed();
						}

					}
				});
	}

	/**
	 * Same flow as getData, but for collected topics, filling list2 and MyCollectAdapter.
	 */
	public void getData2() {
		AsyncHttpClient sendclient = new AsyncHttpClient();
		RequestParams sendparams = new RequestParams();
		sendparams.put("user_id", CINAPP.getInstance().getUserId());
		sendparams.put("page", page);
		sendclient.get("https://app.example/index.php?s=/Api2/Topic/myCollect", sendparams,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.e("json", responseString);
						loadFailed();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						loadFailed();
					}

					public void onStart() {
						super.onStart();
					};

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Gson gson = new Gson();
						ReturnData returnData = gson.fromJson(
								response.toString(), ReturnData.class);
						if (returnData.getCode() == 200) {
							GetMyCollect getMyCollect = gson.fromJson(
									response.toString(), GetMyCollect.class);

							if (myCollectAdapter == null || loadMode == 0) {
								list2.clear();
								myCollectAdapter = new MyCollectAdapter();
								list2.addAll(getMyCollect.getData());
								mListView.setAdapter(myCollectAdapter);
								sv.onRefreshComplete();
							} else if (loadMode == 1) {
								list2.clear();
								list2.addAll(getMyCollect.getData());
								myCollectAdapter.notifyDataSetChanged();
								sv.onRefreshComplete();
							} else if (loadMode == 2) {
								list2.addAll(getMyCollect.getData());
								myCollectAdapter.notifyDataSetChanged();
								sv.onRefreshComplete();
							} else {
								if (myCollectAdapter != null) {
									mListView.setAdapter(myCollectAdapter);
								}
							}
						} else {
							loadFailed();
						}

					}
				});
	}

	/** A load that failed or was refused: the spinner stops, and a pull-up's page is given back. */
	private void loadFailed() {
		sv.onRefreshComplete();
		// Example: a pull-up moved page from 2 to 3 and failed, so page returns to 2 and the next
		// pull-up asks for page 3 again.
		if (loadMode == 2) {
			page--;
		}
	}

	// 我的文章Adapter
	class MyArticleAdapter extends BaseAdapter {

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
			// The server-side id doubles as the row id.
			return list.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Child views are looked up once per inflated row and kept in the row's tag, so
			// recycled rows skip findViewById.
			ViewHolder Item;
			if (convertView == null) {
				Item = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_topic_article, null);
				Item.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				Item.item_source = (TextView) convertView
						.findViewById(R.id.item_source);
				Item.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				Item.publish_time = (TextView) convertView
						.findViewById(R.id.publish_time);
				Item.right_image = (ImageView) convertView
						.findViewById(R.id.right_image);
				Item.list_item_favorite_delete = (Button) convertView
						.findViewById(R.id.list_item_favorite_delete);
				convertView.setTag(Item);
			} else {
				Item = (ViewHolder) convertView.getTag();
			}
			// Visibility is set on every bind because a recycled row keeps whatever state it had
			// for its previous position.
			if (isEdit == 0) {
				Item.list_item_favorite_delete.setVisibility(View.GONE);
			} else {
				Item.list_item_favorite_delete.setVisibility(View.VISIBLE);
			}
			Item.item_title.setText(list.get(position).getTitle());
			Item.item_source.setText(list.get(position).getAuthor_name());
			Item.comment_count.setText("\u8bc4\u8bba"
					+ list.get(position).getComment_total());
			// create_time holds epoch seconds as a string; appending "000" turns it into
			// milliseconds, for example "1500000000" becomes 1500000000000.
			Item.publish_time.setText(df.format(Long.parseLong(list
					.get(position).getCreate_time()
					+ "000")));

			// The cover list must be non-null; only its first image is loaded into the thumbnail.
			if (list.get(position).getCover().size() > 0) {
				Item.right_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(position).getCover().get(0).getImg_url(),
						Item.right_image, options);
			} else {
				Item.right_image.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so they capture this row's position. Rows
			// whose from is "article" are removed through the article collect endpoint; the others
			// go through disFav with type 0, so the article list reloads.
			Item.list_item_favorite_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getFrom().equals("article")) {
						favirate(list.get(position).getId());
					} else {
						disFav(list.get(position).getId(), 0);
					}

				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Article rows open ArtileActivity with the id as a serializable extra; all
					// other rows open PostInfoActivity for a result, with request code 1001.
					if (list.get(position).getFrom().equals("article")) {
						intent.setClass(getActivity(), ArtileActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("id", list.get(position).getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						intent.setClass(getActivity(), PostInfoActivity.class);
						intent.putExtra("post", list.get(position).getId());
						startActivityForResult(intent, 1001);
					}
				}
			});
			return convertView;
		}

	}

	// 我的收藏Adapter
	class MyCollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public Object getItem(int position) {
			return list2.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows are keyed by the topic's server id.
			return list2.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The same ViewHolder class is reused here, but only the post-row fields are filled.
			ViewHolder postItem;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_post, null);
				postItem = new ViewHolder();
				postItem.posthonor = (Button) convertView
						.findViewById(R.id.posthonor);
				postItem.postvote = (ImageView) convertView
						.findViewById(R.id.postvote);
				postItem.posttitle = (TextView) convertView
						.findViewById(R.id.posttitle);
				postItem.time = (TextView) convertView
						.findViewById(R.id.posttime);
				postItem.authname = (TextView) convertView
						.findViewById(R.id.authname);
				postItem.favirate = (TextView) convertView
						.findViewById(R.id.iv_favirate);
				postItem.list_item_delete = (Button) convertView
						.findViewById(R.id.list_item_delete);
				convertView.setTag(postItem);
			} else {
				postItem = (ViewHolder) convertView.getTag();
			}

			if (isEdit == 0) {
				postItem.list_item_delete.setVisibility(View.GONE);
			} else {
				postItem.list_item_delete.setVisibility(View.VISIBLE);
			}

			// An is_honor value of exactly 1 shows the honor badge; any other value hides it.
			if (list2.get(position).getIs_honor() == 1) {
				postItem.posthonor.setVisibility(View.VISIBLE);
			} else {
				postItem.posthonor.setVisibility(View.GONE);
			}
			// The vote icon is only shown or hidden depending on whether a cover exists; no image
			// is loaded into it.
			if (list2.get(position).getCover().size() > 0) {
				postItem.postvote.setVisibility(View.VISIBLE);
			} else {
				postItem.postvote.setVisibility(View.GONE);
			}
			postItem.posttitle.setText(list2.get(position).getTitle());
			postItem.favirate.setText(list2.get(position).getAdmire_count()
					+ "");
			postItem.authname.setText(list2.get(position).getAudit_name());
			// Same seconds-to-milliseconds conversion as in the article rows.
			postItem.time.setText(df.format(Long.parseLong(list2.get(position)
					.getCreate_time() + "000")));
			convertView.requestFocus();
			postItem.list_item_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// type 1 makes a successful removal reload the collected-topics list.
					disFav(list2.get(position).getId(), 1);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), PostInfoActivity.class);
					intent.putExtra("post", list2.get(position).getId());
					startActivityForResult(intent, 1001);

				}
			});
			return convertView;
		}

	}

	/**
	 * Posts is_collect 0 for the topic. On code 200 it resets to page 1 in refresh mode and
	 * reloads the list chosen by type: 0 for articles, anything else for collected topics. The
	 * server message is shown as a toast whether or not the call succeeded.
	 */
	private void disFav(int postid, final int type) {
		Log.e("aaa", postid + "postidpostidpostidpostidpostidpostidpostid");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("topic_id", postid);
		params.put("is_collect", 0);
		client.post("https://app.example/index.php?s=/Api2/Topic/collect", params, new JsonHttpResponseHandler() {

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
				ReturnData returnData = gson.fromJson(response.toString(),
						ReturnData.class);

				if (returnData.getCode() == 200) {
					if (type == 0) {
						page = 1;
						loadMode = 1;
						getData();

					} else {
						page = 1;
						loadMode = 1;
						getData2();
					}
					Toast.makeText(CINAPP.getInstance(), returnData.getMsg(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CINAPP.getInstance(), returnData.getMsg(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 取消文章的收藏
	 */
	public void favirate(int article_id) {
		// Same request shape as disFav, but sent to the article collect endpoint with article_id.
		// A successful response always reloads the article list.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("user_id", CINAPP.getInstance().getUserId());
		params.put("article_id", article_id);
		params.put("is_collect", 0);
		client.post("https://app.example/index.php?s=/Api2/Article/collect", params,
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
						ReturnData returnData = gson.fromJson(
								response.toString(), ReturnData.class);

						if (returnData.getCode() == 200) {
							Toast.makeText(CINAPP.getInstance(), returnData.getMsg(),
									Toast.LENGTH_LONG).show();
							page = 1;
							loadMode = 1;
							getData();
						} else {
							Toast.makeText(CINAPP.getInstance(), returnData.getMsg(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Shared by both adapters: article rows fill the first group of fields and collect rows fill
	 * the second; the fields a row's layout does not use stay null.
	 */
	class ViewHolder {
		TextView item_title;
		TextView item_source;
		TextView comment_count;
		TextView publish_time;
		ImageView right_image;
		Button list_item_favorite_delete;

		Button posthonor;
		ImageView postvote;
		TextView posttitle;
		TextView time;
		TextView authname;
		TextView favirate;

		Button list_item_delete;

	}
}
