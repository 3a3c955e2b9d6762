/*
 * Shows a list of users, each with an avatar, a name and a number, fetched from the score-detail
 * endpoint for the id passed in the launching intent. onCreate reads the "id" extra, init shows a
 * loading dialog and attaches the adapter, and only then starts the request. On a response with
 * code 200 the parsed data list replaces the list field and the adapter is notified. The loading
 * dialog is closed from the response callbacks.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.gson.GetGradeList;
import com.ixvitec.cin.view.CustomDialog;
import com.ixvitec.cin.view.ListViewForScrollView;
import com.ixvitec.cin.view.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GradeListActivity extends BaseActivity {
    private ListViewForScrollView lv_gradelist;
    private GetGradeAdapter getGradeAdapter;
    /**
     * Starts empty so the adapter reports zero rows until a successful response; onSuccess swaps
     * the reference rather than adding to it, which works because the adapter reads this field on
     * every call.
     */
    private List<GetGradeList.Data> list = new ArrayList<>();
    /**
     * Value of the "id" extra from the launching intent, sent unchanged as the id parameter of the
     * request.
     */
    private String id;
    private Intent intent;
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_list);
        intent = getIntent();
        id = intent.getStringExtra("id");
        init();
    }

    private void init() {
        // The dialog must exist before the request starts, because onFinish and onSuccess call
        // dismiss on customDialog.
        openLoading();
        lv_gradelist = (ListViewForScrollView) findViewById(R.id.lv_gradelist);
        getGradeAdapter = new GetGradeAdapter();
        lv_gradelist.setAdapter(getGradeAdapter);
        getGradeList();
    }

    private void getGradeList() {
        AsyncHttpClient sendclient = new AsyncHttpClient();
        RequestParams sendparams = new RequestParams();
        sendparams.put("user_id", CINAPP.getInstance().getUserId());
        sendparams.put("id", id);
        sendclient.get("https://app.backend.example/index.php?s=/Api2/Topic/Scoredetail", sendparams, new JsonHttpResponseHandler() {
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
                // onFinish runs after success and failure alike, so this is what closes the dialog
                // when the request fails; onFailure only delegates to the superclass.
                customDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                GetGradeList getGradeList = gson.fromJson(response.toString(), GetGradeList.class);
                // Any other code leaves list and adapter untouched, so on the first load the list
                // simply stays empty.
                if (getGradeList.getCode() == 200) {
                    // getCount and getView read list directly, so replacing the reference and then
                    // calling notifyDataSetChanged is enough to redraw the rows.
                    list = getGradeList.getData();
                    getGradeAdapter.notifyDataSetChanged();
                    customDialog.dismiss();
                }
            }
        });
    }

    public void openLoading() {
        customDialog = new CustomDialog(this, "加载中...");
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /**
     * Inner class so it can read the activity's list field and call getLayoutInflater.
     */
    class GetGradeAdapter extends BaseAdapter {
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
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostItem postItem;
            // View holder pattern: a new row inflates item_grade once and keeps its child views in
            // a PostItem set as the tag; a recycled row gets the holder back from getTag and skips
            // findViewById.
            if (convertView == null) {
                postItem = new PostItem();
                convertView = getLayoutInflater().inflate(R.layout.item_grade, null);
                postItem.item_avatar = (RoundImageView) convertView.findViewById(R.id.item_avatar);
                postItem.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                postItem.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(postItem);
            } else {
                postItem = (PostItem) convertView.getTag();
            }
            postItem.tv_name.setText(list.get(position).getUsername());
            postItem.tv_num.setText(list.get(position).getNum());
            // Universal Image Loader fetches the avatar URL and sets it on the recycled view.
            ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), postItem.item_avatar);
            return convertView;
        }
    }

    /**
     * Holder for one row's views, stored as the row view's tag.
     */
    class PostItem {
        RoundImageView item_avatar;
        TextView tv_name;
        TextView tv_num;
    }

}
