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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.response.WebResponse;
import com.ixvitec.cin.gson.topic.Data;
import com.ixvitec.cin.gson.topic.Ext;
import com.ixvitec.cin.gson.topic.Response;
import com.ixvitec.cin.news.Options;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * 话题首页
 */
public class TopicFragment extends Fragment {

    private LinearLayout ll_myfocus, ll_nofocus, ll_addfocus;
    // 关注列表
    private ListView lv_topic_focus;
    private FocusAdapter focusAdapter;
    private List<Data> focuslist = new ArrayList<Data>();
    // 未关注列表
    private ListView lv_topic_nofocus;
    private NofocusAdapter nofocusAdapter;
    private List<Data> nofocuslist = new ArrayList<Data>();
    private TextView logo;
    // 未关注首页
    private LinearLayout ll_nofocuslist;
    private ImageView img_notice, img_seek;
    private Ext ext = new Ext();
    private int page = 1;

    DisplayImageOptions options;
    PullToRefreshScrollView sv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden != true) {
            getData();
        }
    }

    private void initView() {
        logo = (TextView) getActivity().findViewById(R.id.logo);
        img_notice = (ImageView) getActivity().findViewById(R.id.img_notice);
        img_notice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CINAPP.getInstance().getUserId() != -1) {
                    markMessagesRead();
                    startActivity(new Intent(getActivity(), NotificationActivity.class));
                } else {
                    Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
                }

            }
        });
        sv = (PullToRefreshScrollView) getActivity().findViewById(R.id.sv);
        sv.setMode(PullToRefreshBase.Mode.BOTH);
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }

        });

        options = Options.getListOptions();
        ll_myfocus = (LinearLayout) getActivity().findViewById(R.id.ll_myfocus);
        lv_topic_focus = (ListView) getActivity().findViewById(R.id.lv_topic_focus);
        focusAdapter = new FocusAdapter();
        View focustailview = LayoutInflater.from(getActivity()).inflate(R.layout.item_topic_focus2, null);
        RelativeLayout rl_addfocus = (RelativeLayout) focustailview.findViewById(R.id.rl_addfocus);
        rl_addfocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddFocusActivity.class));
            }
        });
        lv_topic_focus.addFooterView(focustailview);
        lv_topic_focus.setAdapter(focusAdapter);
        ll_nofocus = (LinearLayout) getActivity().findViewById(R.id.ll_nofocus);
        lv_topic_nofocus = (ListView) getActivity().findViewById(R.id.lv_topic_nofocus);
        ll_nofocuslist = (LinearLayout) getActivity().findViewById(R.id.ll_nofocuslist);
        ll_addfocus = (LinearLayout) getActivity().findViewById(R.id.ll_addfocus);
        ll_addfocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CINAPP.getInstance().getUserId() != -1) {
                    startActivity(new Intent(getActivity(), AddFocusActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
        img_seek = (ImageView) getActivity().findViewById(R.id.img_seek);
        img_seek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CINAPP.getInstance().getUserId() != -1) {
                    startActivity(new Intent(getActivity(), AddFocusActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        nofocusAdapter = new NofocusAdapter();
        lv_topic_nofocus.setAdapter(nofocusAdapter);
    }

    private void getData() {
        if (CINAPP.getInstance().getUserId() != -1) {
            ll_myfocus.setVisibility(View.VISIBLE);
            sv.setVisibility(View.VISIBLE);
            ll_nofocuslist.setVisibility(View.GONE);
            getFocusTopic();
            getNoFocusTopic();
        } else {
            ll_myfocus.setVisibility(View.GONE);
            sv.setVisibility(View.GONE);
            ll_nofocuslist.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取关注中话题
     */
    private void getFocusTopic() {
        AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        sendparams.put("user_id", CINAPP.getInstance().getUserId());
        sendparams.put("is_focus", "1");
        sendparams.put("page", page);
        sendparams.put("page_size", "50");

        sendclient.get("https://api.example/index.php?s=/Api2/Topic/topicList", sendparams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                sv.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器正在维护中,请稍等", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                sv.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器正在维护中,请稍等", Toast.LENGTH_SHORT).show();
                }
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
                Response topicResponse = gson.fromJson(response.toString(), Response.class);
                if (topicResponse.getCode() == 200) {
                    focuslist.clear();
                    focuslist = topicResponse.getData();
                    if (focuslist.size() == 0) {
                        ll_myfocus.setVisibility(View.GONE);
                        sv.setVisibility(View.GONE);
                        ll_nofocuslist.setVisibility(View.VISIBLE);
                    } else if (focuslist.size() > 0) {
                        ll_nofocuslist.setVisibility(View.GONE);
                        sv.setVisibility(View.VISIBLE);
                        ll_myfocus.setVisibility(View.VISIBLE);
                        focusAdapter.notifyDataSetChanged();
                    }

                }
                sv.onRefreshComplete();
            }
        });

    }

    /**
     * 获取未关注话题
     */
    private void getNoFocusTopic() {
        AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        if (CINAPP.getInstance().getUserId() > -1) {
            sendparams.put("user_id", CINAPP.getInstance().getUserId());
            Log.e("user_id", "userid:" + CINAPP.getInstance().getUserId());
        }
        sendparams.put("is_focus", "0");
        sendparams.put("page", page);
        Log.e("page", "page:" + page);
        sendparams.put("page_size", "50");
        sendclient.get("https://api.example/index.php?s=/Api2/Topic/topicList", sendparams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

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
                nofocuslist.clear();
                Gson gson = new Gson();
                Response topicResponse = gson.fromJson(response.toString(), Response.class);
                if (topicResponse.getCode() == 200) {
                    nofocuslist = topicResponse.getData();
                    ext = topicResponse.getExt();
                    if (ext.getNot_read_message() > 0) {
                        logo.setVisibility(View.VISIBLE);
                    } else {
                        logo.setVisibility(View.GONE);
                    }

                    nofocuslist.size();
                }
                nofocusAdapter.notifyDataSetChanged();
            }
        });

    }

    private void markMessagesRead() {
        if (CINAPP.getInstance().getUserId() > -1) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("user_id", CINAPP.getInstance().getUserId());
            client.post("https://api.example/index.php?s=/Api2/user/messageRead", params, new JsonHttpResponseHandler() {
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
                    WebResponse webResponse = gson.fromJson(response.toString(), WebResponse.class);
                    if (webResponse.getCode() == 200) {

                        Log.e("aaaa", "成功了-----------------------------");
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 关注
     */
    private void focusTopic(String topicid, String isfocus, final Data data) {
        if (CINAPP.getInstance().getUserId() > -1) {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("user_id", CINAPP.getInstance().getUserId());
            params.put("topic_id", topicid);
            params.put("is_focus", isfocus);
            client.post("https://api.example/index.php?s=/Api2/Topic/focus", params, new JsonHttpResponseHandler() {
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
                    if (getActivity() == null) {
                        return;
                    }
                    Gson gson = new Gson();
                    WebResponse webResponse = gson.fromJson(response.toString(), WebResponse.class);
                    if (webResponse.getCode() == 200) {
                        Toast.makeText(getActivity(), webResponse.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), webResponse.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    nofocuslist.remove(data);
                    focuslist.add(data);
                    nofocusAdapter.notifyDataSetChanged();
                    if (focuslist.size() == 0) {
                        ll_myfocus.setVisibility(View.GONE);
                    } else {
                        ll_myfocus.setVisibility(View.VISIBLE);
                        focusAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_LONG).show();
        }
    }

    class TopicItem {
        ImageView icon;
        TextView title;
        TextView focusnum;
        TextView postnum;
        TextView today_post;
        LinearLayout ll_topic_focus;
        Button btn_topic_focus;
    }

    /**
     * 我关注的话题列表适配器
     *
     * @ClassName: FocusAdapter
     */
    private class FocusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return focuslist.size();
        }

        @Override
        public Object getItem(int position) {
            return focuslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItem topicItem = null;
            final Data data = focuslist.get(position);
            if (convertView == null) {
                topicItem = new TopicItem();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_topic_focus, null);
                topicItem.icon = (ImageView) convertView.findViewById(R.id.topic_item_icon);
                topicItem.title = (TextView) convertView.findViewById(R.id.topic_item_title);
                topicItem.focusnum = (TextView) convertView.findViewById(R.id.topic_item_focusnum);
                topicItem.postnum = (TextView) convertView.findViewById(R.id.topic_item_postnum);
                topicItem.today_post = (TextView) convertView.findViewById(R.id.topic_item_today_post);
                convertView.setTag(topicItem);
            } else {
                topicItem = (TopicItem) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(data.getLogo(), topicItem.icon, options);
            topicItem.title.setText(data.getTitle());
            topicItem.focusnum.setText(data.getFocus_count() + "人已关注");
            topicItem.postnum.setText(data.getPost_count() + "条帖子");
            topicItem.today_post.setText("今日   " + (data.getToday_post_count() + data.getToday_post_comment()));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tid", data.getId());
                    bundle.putInt("isFocus", 1);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                }
            });
            return convertView;
        }
    }

    /**
     * 我未关注的话题列表适配器
     *
     * @ClassName: NofocusAdapter
     */
    private class NofocusAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return nofocuslist.size();
        }

        @Override
        public Object getItem(int position) {
            return nofocuslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicItem topicItem = null;
            final Data data = nofocuslist.get(position);
            if (convertView == null) {
                topicItem = new TopicItem();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_topic_nofocus, null);
                topicItem.icon = (ImageView) convertView.findViewById(R.id.topic_item_icon);
                topicItem.title = (TextView) convertView.findViewById(R.id.topic_item_title);
                topicItem.focusnum = (TextView) convertView.findViewById(R.id.topic_item_focusnum);
                topicItem.postnum = (TextView) convertView.findViewById(R.id.topic_item_postnum);
                topicItem.ll_topic_focus = (LinearLayout) convertView.findViewById(R.id.ll_topic_focus);
                topicItem.today_post = (TextView) convertView.findViewById(R.id.topic_item_today_post);
                topicItem.btn_topic_focus = (Button) convertView.findViewById(R.id.btn_topic_focus);
                convertView.setTag(topicItem);
            } else {
                topicItem = (TopicItem) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(data.getLogo(), topicItem.icon, options);
            topicItem.title.setText(data.getTitle());
            topicItem.focusnum.setText(data.getFocus_count() + "人已关注");
            topicItem.postnum.setText(data.getPost_count() + "条帖子");
            topicItem.today_post.setText("今日   " + (data.getToday_post_count() + data.getToday_post_comment()));
            topicItem.ll_topic_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusTopic(data.getId() + "", "1", data);
                }
            });
            topicItem.btn_topic_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusTopic(data.getId() + "", "1", data);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TopicActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tid", data.getId());
                    bundle.putInt("isFocus", 0);
                    bundle.putInt("num", 0);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }

    }

}
