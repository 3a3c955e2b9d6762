/*
 * Shows one of two paged notification lists in a pull-to-refresh scroll view, chosen by the "num"
 * argument: 0 loads msg_type 2 into list2 for NotificationAdapter2, and 1 loads msg_type 0 into
 * list for NotificationAdapter. Each pull sets page and loadMode before calling the loader,
 * because the async success callback reads loadMode when the response arrives to decide whether to
 * replace or append. Both loaders send failures and non-200 codes to loadFailed. Row clicks open
 * PostInfoActivity or ReplyActivity for a result, and a non-zero "num" extra in that result shows
 * a short floating popup.
 */
package com.ixvitec.cin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.notification.Data;
import com.ixvitec.cin.gson.notification.Response;
import com.ixvitec.cin.news.Options;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {
    private ListViewForScrollView mListView;
    private PullToRefreshScrollView sv;
    private int num;
    /**
     * Page numbers start at 1. Pull-down resets page to 1, and pull-up increments it before the
     * request is sent; a pull-up that fails puts it back.
     */
    private int page = 1;
    // 0: first load, 1: pull-down refresh, 2: pull-up load more
    private int loadMode;
    private NotificationAdapter notificationAdapter;
    private NotificationAdapter2 notificationAdapter2;
    private List<Data> list = new ArrayList<Data>();
    private List<Data> list2 = new ArrayList<Data>();
    private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
    private int resultNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is a string and is parsed here; NotificationActivity's pager passes the
        // page position, so it is "0" or "1". Any other number matches neither branch in init, so
        // nothing loads and no adapter is set.
        num = Integer.parseInt(getArguments().getString("num"));
        View view = inflater.inflate(R.layout.fragment_notice, null);
        init(view);
        return view;
    }

    private void init(View v) {
        sv = (PullToRefreshScrollView) v.findViewById(R.id.sv);
        // BOTH enables the pull-down and pull-up gestures handled by the listener below.
        sv.setMode(PullToRefreshBase.Mode.BOTH);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (num == 0) {
                    page = 1;
                    loadMode = 1;
                    getData2();
                } else if (num == 1) {
                    page = 1;
                    loadMode = 1;
                    getData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (num == 0) {
                    // For example, with page 1 shown a pull-up asks for page 2.
                    page++;
                    loadMode = 2;
                    getData2();
                } else if (num == 1) {
                    page++;
                    loadMode = 2;
                    getData();
                }
            }
        });
        mListView = (ListViewForScrollView) v.findViewById(R.id.mListView);
        // The first load runs with loadMode still at its default 0, which creates and attaches the
        // adapter (if it fails, the first pull that succeeds does).
        if (num == 0) {
            getData2();
        } else if (num == 1) {
            getData();
        }
    }

    public void getData() {
        final AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        sendparams.put("user_id", CINAPP.getInstance().getUserId());
        // This loader serves tab 1; getData2 sends msg_type 2 for tab 0.
        sendparams.put("msg_type", 0);
        sendparams.put("page", page);
        sendclient.get("https://app.example/index.php?s=/Api2/User/noticeList", sendparams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("json", String.valueOf(responseString));
                loadFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadFailed();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                // The whole JSON object is turned back into a string so Gson can map it onto
                // Response.
                Response notifyResponse = gson.fromJson(response.toString(), Response.class);
                if (notifyResponse.getCode() == 200) {
                    Log.e("aaaa", response.toString());
                    // Creates the adapter on the first load, or on the first pull that succeeds if
                    // that load failed. Modes 1 and 2 then call notifyDataSetChanged on it.
                    if (notificationAdapter == null || loadMode == 0) {
                        // The adapter reads the list field on every call, so pointing the field at
                        // the new data is enough for it to see it.
                        list = notifyResponse.getData();
                        notificationAdapter = new NotificationAdapter();
                        mListView.setAdapter(notificationAdapter);
                        sv.onRefreshComplete();
                    } else if (loadMode == 1) {
                        list.clear();
                        // After the field is reassigned, notifyDataSetChanged redraws from the
                        // fresh first page.
                        list = notifyResponse.getData();
                        notificationAdapter.notifyDataSetChanged();
                        sv.onRefreshComplete();
                    } else if (loadMode == 2) {
                        // Appends the new page to the rows already shown; if page 1 gave 10 rows
                        // and page 2 gives 10, the list then holds 20.
                        list.addAll(notifyResponse.getData());
                        notificationAdapter.notifyDataSetChanged();
                        sv.onRefreshComplete();
                    }
                } else {
                    // A response with any code other than 200 is handled like a network failure,
                    // so a pull-up also steps page back.
                    loadFailed();
                }
            }
        });
    }

    public void getData2() {
        final AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        sendparams.put("user_id", CINAPP.getInstance().getUserId());
        sendparams.put("msg_type", 2);
        sendparams.put("page", page);
        sendclient.get("https://app.example/index.php?s=/Api2/User/noticeList", sendparams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("json", String.valueOf(responseString));
                loadFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loadFailed();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                // Same flow as getData, but it reads and writes list2 and notificationAdapter2.
                Response notifyResponse = gson.fromJson(response.toString(), Response.class);
                if (notifyResponse.getCode() == 200) {
                    if (notificationAdapter2 == null || loadMode == 0) {
                        list2 = notifyResponse.getData();
                        notificationAdapter2 = new NotificationAdapter2();
                        mListView.setAdapter(notificationAdapter2);
                        sv.onRefreshComplete();
                    } else if (loadMode == 1) {
                        list2.clear();
                        list2 = notifyResponse.getData();
                        notificationAdapter2.notifyDataSetChanged();
                        sv.onRefreshComplete();
                    } else if (loadMode == 2) {
                        list2.addAll(notifyResponse.getData());
                        notificationAdapter2.notifyDataSetChanged();
                        sv.onRefreshComplete();
                    }
                } else {
                    loadFailed();
                }
            }
        });
    }

    /**
     * A load that failed or was refused: stops the refresh indicator and, after a pull-up, goes
     * back to the page last shown, so the next pull-up asks for the same page again.
     */
    private void loadFailed() {
        // Called for every failure so the pull indicator never stays spinning.
        sv.onRefreshComplete();
        if (loadMode == 2) {
            page--;
        }
    }

    /**
     * Binds list2 rows, with avatar, names, time, both texts and a reply state, and two action
     * links per row.
     */
    class NotificationAdapter2 extends BaseAdapter {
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
            return list2.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NotificationItem2 item;
            // Holder pattern: a new row is inflated and its views are cached in the tag, while a
            // recycled row reuses them from the tag.
            if (convertView == null) {
                item = new NotificationItem2();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_notification2, null);
                item.authicon = (RoundImageView) convertView.findViewById(R.id.authicon);
                item.username = (TextView) convertView.findViewById(R.id.username);
                item.authname = (TextView) convertView.findViewById(R.id.authname);
                item.posttime = (TextView) convertView.findViewById(R.id.posttime);
                item.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                item.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
                item.tv_seek = (TextView) convertView.findViewById(R.id.tv_seek);
                item.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
                item.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                convertView.setTag(item);
            } else {
                item = (NotificationItem2) convertView.getTag();
            }
            // The avatar is loaded only when a URL is present. Otherwise the row shows the
            // placeholder, not the avatar a recycled row last showed.
            if (!TextUtils.isEmpty(list2.get(position).getAvatar())) {
                ImageLoader.getInstance().displayImage(list2.get(position).getAvatar(), item.authicon, Options.getListOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(item.authicon);
                item.authicon.setImageResource(R.drawable.ic_launcher);
            }
            item.username.setText(list2.get(position).getUsername());
            item.authname.setText(list2.get(position).getTopic_name());
            // create_time is in seconds; appending "000" to its text gives milliseconds, for
            // example "1500000000" becomes 1500000000000, which df prints as month-day hour:minute
            // in the device time zone.
            item.posttime.setText(df.format(Long.parseLong(list2.get(position).getCreate_time() + "000")));
            item.tv_content.setText(list2.get(position).getComment_content());
            item.tv_comment_content.setText(list2.get(position).getTopic_content());
            //是否回复
            if (list2.get(position).getIs_replay() == 0) {
                item.tv_comment.setText("(未回复)");
            } else {
                item.tv_comment.setText("(回复)");
            }
            // Listeners are set again on every bind so a recycled row opens the topic of its
            // current position, not the one it was first built for.
            item.tv_seek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PostInfoActivity.class);
                    intent.putExtra("post", list2.get(position).getTopic_id());
                    // 1001 and 1002 are the request codes onActivityResult checks for.
                    startActivityForResult(intent, 1001);
                }
            });
            item.tv_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReplyActivity.class);
                    intent.putExtra("postid", list2.get(position).getTopic_id());
                    intent.putExtra("comment_id", list2.get(position).getComment_id());
                    startActivityForResult(intent, 1002);
                }
            });
            return convertView;
        }
    }

    /**
     * Binds list rows: title, time, content, and a detail link shown only for rows that have a
     * detail.
     */
    class NotificationAdapter extends BaseAdapter {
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
            return list.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NotificationItem item;
            if (convertView == null) {
                item = new NotificationItem();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_notification, null);
                item.title = (TextView) convertView.findViewById(R.id.title_notify);
                item.time = (TextView) convertView.findViewById(R.id.time_notify);
                item.content = (TextView) convertView.findViewById(R.id.content_notify);
                item.tv_checkCard = (TextView) convertView.findViewById(R.id.tv_checkCard);
                item.rl_item = (LinearLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(item);
            } else {
                item = (NotificationItem) convertView.getTag();
            }
            item.title.setText(list.get(position).getTitle());
            item.time.setText(df.format(Long.parseLong(list.get(position).getCreate_time() + "000")));
            item.content.setText(list.get(position).getContent());
            // Only is_detail 1 makes the whole row open PostInfoActivity with detail_id. Otherwise
            // a no-op listener replaces the one a recycled row may still carry, so the row does
            // nothing when tapped.
            if (list.get(position).getIs_detail() == 1) {
                item.tv_checkCard.setVisibility(View.VISIBLE);
                item.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PostInfoActivity.class);
                        intent.putExtra("post", list.get(position).getDetail_id());
                        startActivityForResult(intent, 1001);
                    }
                });
            } else {
                item.tv_checkCard.setVisibility(View.GONE);
                item.rl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * View holder for item_notification rows, stored as the row's tag.
     */
    class NotificationItem {
        LinearLayout rl_item;
        TextView title;
        TextView time;
        TextView content;
        TextView tv_checkCard;
    }

    /**
     * View holder for item_notification2 rows, stored as the row's tag.
     */
    class NotificationItem2 {
        RoundImageView authicon;
        TextView username;
        TextView authname;
        TextView posttime;
        TextView tv_content;
        TextView tv_comment_content;
        TextView tv_seek, tv_reply;
        TextView tv_comment;
    }


    /**
     * popupwindow 积分浮动动画
     */
    public void getPopupWindow(Context context, int num) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.animation_pop, null);
        TextView tv_money = (TextView) contentView.findViewById(R.id.tv_money);
        // Zero leaves the text empty; 5 gives "+5" and -3 gives "-3". The parameter num shadows
        // the field of the same name.
        String numText = "";
        if (num > 0) {
            numText = "+" + num;
        } else if (num < 0) {
            numText = "" + num;
        }
        tv_money.setText(numText);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Neither focusable nor touchable, so the popup does not take focus and touches do not
        // reach it while it floats.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.circle_corner_et4));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Centered over the scroll view, so the fragment's view must already exist.
        popupWindow.showAtLocation((View) getView().findViewById(R.id.sv), Gravity.CENTER, 0, 0);
        // The Handler posts to the thread that calls this method, and closes the popup after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                popupWindow.dismiss();
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the two row actions are handled, and only when they return an intent.
        if ((requestCode == 1001 || requestCode == 1002) && data != null) {
            resultNum = Integer.parseInt(data.getStringExtra("num"));
            // A zero value shows no popup.
            if (resultNum != 0) {
                getPopupWindow(getActivity(), resultNum);
            }
        }
    }

}
