package com.ixvitec.cin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView inside the page's scroll view: while the page can still scroll the way the finger
 * moves (or the finger moves sideways), it keeps the gesture; at the page's end the scroll view
 * takes it, so that pulling to refresh still works.
 */
public class TouchWebView extends WebView {
	private float lastY;

	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : lastY - event.getY();
		lastY = event.getY();
		getParent().requestDisallowInterceptTouchEvent(dy == 0 || canScrollVertically(dy > 0 ? 1 : -1));
		return super.onTouchEvent(event);
	}
}
