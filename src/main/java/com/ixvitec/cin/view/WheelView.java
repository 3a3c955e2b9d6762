package com.ixvitec.cin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows to pick one from. Offset blank rows above and below keep the chosen row in
 * the middle; the row scrolled into the middle is the selection, reported with its index counting
 * the offset rows. On release the wheel settles on the nearest row.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout rows;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex;
	private OnWheelViewListener listener;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		rows.removeAllViews();
		for (String item : items) {
			TextView row = new TextView(getContext());
			row.setText(item);
			row.setTextSize(16);
			row.setGravity(Gravity.CENTER);
			rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		select(offset);
	}

	/** Shows the item at this position (counting from the first item) as the selection. */
	public void setSeletion(final int position) {
		select(position + offset);
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private void select(int index) {
		selectedIndex = index;
		for (int i = 0; i < rows.getChildCount(); i++) {
			((TextView) rows.getChildAt(i)).setTextColor(i == index ? Color.BLACK : Color.LTGRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int index = offset + Math.round((float) t / itemHeight);
		index = Math.max(offset, Math.min(items.size() - offset - 1, index));
		if (index != selectedIndex) {
			select(index);
			if (listener != null) {
				listener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	}

	@Override
	public void fling(int velocityY) {
		// no fling: the wheel moves with the finger and settles on a row
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			smoothScrollTo(0, (selectedIndex - offset) * itemHeight);
		}
		return handled;
	}
}
