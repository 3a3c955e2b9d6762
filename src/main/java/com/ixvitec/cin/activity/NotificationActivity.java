/*
 * Hosts two NoticeFragment pages in a ViewPager under two tab headers, with one header drawn in
 * the selected colors. Tapping a header, swiping, or the starting "type" extra all change the
 * page, and each path repaints the headers through ClearColour followed by one highlight. Page 0
 * receives num "0" and page 1 receives num "1".
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.cin.R;

/**
 * 消息通知界面
 */
public class NotificationActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout ll_notice, ll_message;
    private TextView tv_notice, tv_message;
    private ImageView img_notice, img_message;
    private ViewPager viewpager;
    private Intent intent;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        intent = getIntent();
        // type picks the starting page in init; 0 is the default when the extra is missing.
        type = intent.getIntExtra("type", 0);
        init();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears both headers first, so exactly one is highlighted after a swipe.
        ClearColour();
        if (position == 0) {
            tv_notice.setTextColor(getResources().getColor(R.color.img2));
            img_notice.setImageDrawable(getResources().getDrawable(R.color.img2));
        } else {
            tv_message.setTextColor(getResources().getColor(R.color.img2));
            img_message.setImageDrawable(getResources().getDrawable(R.color.img2));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void init() {
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        ll_notice.setOnClickListener(this);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_message.setOnClickListener(this);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_message = (TextView) findViewById(R.id.tv_message);
        img_notice = (ImageView) findViewById(R.id.img_notice);
        img_message = (ImageView) findViewById(R.id.img_message);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        // The listener is set before the starting page is chosen, so a move away from page 0 below
        // also reaches onPageSelected.
        viewpager.setOnPageChangeListener(this);
        if (type == 2) {
            ClearColour();
            tv_notice.setTextColor(getResources().getColor(R.color.img2));
            img_notice.setImageDrawable(getResources().getDrawable(R.color.img2));
            viewpager.setCurrentItem(0);
        } else if (type == 3) {
            ClearColour();
            tv_notice.setTextColor(getResources().getColor(R.color.img2));
            img_notice.setImageDrawable(getResources().getDrawable(R.color.img2));
            viewpager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_notice:
                ClearColour();
                tv_notice.setTextColor(getResources().getColor(R.color.img2));
                img_notice.setImageDrawable(getResources().getDrawable(R.color.img2));
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_message:
                ClearColour();
                tv_message.setTextColor(getResources().getColor(R.color.img2));
                img_message.setImageDrawable(getResources().getDrawable(R.color.img2));
                viewpager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Resets both headers to the unselected image and text colors.
     */
    public void ClearColour() {
        img_message.setImageDrawable(getResources().getDrawable(R.color.img1));
        img_notice.setImageDrawable(getResources().getDrawable(R.color.img1));
        tv_message.setTextColor(getResources().getColor(R.color.img3));
        tv_notice.setTextColor(getResources().getColor(R.color.img3));
    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment whose num argument is the position as a string; NoticeFragment parses
            // it to pick its list.
            NoticeFragment noticeFragment = new NoticeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("num", position + "");
            noticeFragment.setArguments(bundle);
            return noticeFragment;
        }

        @Override
        public int getCount() {
            // Two pages: position 0 and position 1.
            return 2;
        }
    }

}
