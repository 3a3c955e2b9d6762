/*
 * Wraps an AdapterView in a vertical LinearLayout and adds a footer TextView below it. The footer
 * starts at zero height and grows as the user drags up from the list's last row.
 * onInterceptTouchEvent records the ACTION_DOWN position and decides whether to take a drag.
 * onTouchEvent then sizes the footer from the pull distance. A release at least one footer height
 * up sets loading and calls the listener. The loading flag blocks any further pull until
 * onFooterLoadFinish clears it and collapses the footer.
 */
package com.ixvitec.cin.utils.post.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a list that loads more when the list, at its last row, is pulled up:
 * a footer grows with the pull, and a release past its full height calls the footer listener
 * until onFooterLoadFinish. A pull down at the top is left to the list unless pull-refresh is on.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	/**
	 * Set in onFinishInflate; the touch methods dereference it, so the inflated layout needs an
	 * AdapterView child. If several children are AdapterViews, the last one wins.
	 */
	private AdapterView<?> adapterView;
	private TextView footer;
	/**
	 * Set to 48 dp in pixels, e.g. 96 at density 2.0. It is both the release threshold and the
	 * height of the loading footer.
	 */
	private int footerHeight;
	private int touchSlop;
	private float downY;
	private boolean pullRefreshEnable = true;
	private boolean loadMoreEnable = true;
	private boolean loading;
	private OnFooterLoadListener footerLoadListener;

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		footerHeight = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		footer = new TextView(getContext());
		footer.setGravity(Gravity.CENTER);
		// Added after the list so it sits below it; zero height hides it until a pull.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerLoadListener = listener;
	}

	/** The page asked for has come: the footer folds away and can be pulled again. */
	public void onFooterLoadFinish() {
		loading = false;
		setFooter(0, "");
	}

	private boolean atBottom() {
		int count = adapterView.getCount();
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// An empty adapter counts as the bottom. Otherwise the last position must be visible and
		// its row's bottom edge must lie within the list's padded height, so a partly cut-off last
		// row does not count.
		return count == 0 || adapterView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop) {
				View first = adapterView.getChildAt(0);
				// A downward drag is taken only when pull-refresh is on and the first row is fully
				// at the top. onTouchEvent then sees a negative pull, so it only resets the footer
				// on release.
				return pullRefreshEnable && adapterView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
			}
			return dy < -touchSlop && loadMoreEnable && !loading && footerLoadListener != null && atBottom();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY comes from the ACTION_DOWN seen in onInterceptTouchEvent; pulled is positive for
		// an upward drag.
		int pulled = (int) (downY - ev.getY());
		if (ev.getAction() == MotionEvent.ACTION_MOVE && pulled > 0) {
			// The footer follows the finger up to twice its full height. For example, a 250 px
			// pull with a 96 px footerHeight shows 192 px with the release text.
			setFooter(Math.min(pulled, footerHeight * 2), pulled >= footerHeight ? "松开加载更多" : "上拉加载更多");
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// ACTION_CANCEL never starts a load, even past the threshold; while loading, the
			// footer stays at its loading height.
			if (pulled >= footerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				loading = true;
				setFooter(footerHeight, "加载中...");
				footerLoadListener.onFooterLoad(this);
			} else if (!loading) {
				setFooter(0, "");
			}
		}
		return true;
	}

	private void setFooter(int height, String text) {
		footer.setText(text);
		footer.getLayoutParams().height = height;
		footer.requestLayout();
	}
}
