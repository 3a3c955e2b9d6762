/*
 * Checks the app's custom dialogs and comment pop-up on an AboutActivity host built fresh before
 * each test. BaseDialog and UpdataDialog report their buttons to one listener, which appends
 * "positive;" or "negative;" to a shared StringBuilder, so what a click reported can be read back
 * as text. CommentPopWindow is driven by button clicks and raw touch events, and whether it closed
 * is read from isShowing.
 */
package com.ixvitec.cin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.activity.AboutActivity;
import com.ixvitec.cin.activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity host;
	/**
	 * Holds the listener's reports in order. clickAndClose clears it just before clicking, so only
	 * that click's report is compared.
	 */
	private final StringBuilder calls = new StringBuilder();
	private final MainActivity.UpdataOnCustomDialogListener listener = new MainActivity.UpdataOnCustomDialogListener() {
		@Override
		public void doPositive() {
			calls.append("positive;");
		}

		@Override
		public void doNegative() {
			calls.append("negative;");
		}
	};

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	/**
	 * The id must name a TextView; Button ids also work, since Button extends TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clicks the button with the given id on a fresh dialog and checks what it reported and that it closed. */
	private void clickAndClose(Dialog dialog, int id, String reported) {
		// The dialog is shown first so that the click's dismissal can be seen in isShowing. The
		// log is cleared after showing, so only the click's report counts.
		dialog.show();
		calls.setLength(0);
		((Button) dialog.findViewById(id)).performClick();
		assertEquals(reported, calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void baseDialogShowsItsTextsAndEachButtonReportsThenCloses() {
		BaseDialog dialog = new BaseDialog(host, R.style.MyDialogStyle, "签到成功！", "签到获得5柒币", "好", "朕知道了", listener);
		dialog.show();
		assertEquals("签到成功！", text(dialog, R.id.tv_promptMsg_updata));
		assertEquals("签到获得5柒币", text(dialog, R.id.tv_context));
		assertEquals("好", text(dialog, R.id.btnConfirm_updata));
		assertEquals("朕知道了", text(dialog, R.id.btnNo_updata));
		clickAndClose(dialog, R.id.btnConfirm_updata, "positive;");
		// A new dialog is built for the negative button, because the positive click has already
		// closed the first one.
		clickAndClose(new BaseDialog(host, R.style.MyDialogStyle, "t", "c", "好", "不", listener), R.id.btnNo_updata, "negative;");
	}

	@Test
	public void updataDialogShowsOneRowPerStringInOrderAndEachButtonReportsThenCloses() {
		UpdataDialog dialog = new UpdataDialog(host, R.style.MyDialogStyle, "新版本", Arrays.asList("修复闪退", "新增话题"), "更新", "以后再说", listener);
		dialog.show();
		assertEquals("新版本", text(dialog, R.id.tv_promptMsg_updata));
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.ll_content);
		// One row is inflated per string, in list order, each with its text in tv_content.
		assertEquals(2, rows.getChildCount());
		assertEquals("修复闪退", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("新增话题", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("更新", text(dialog, R.id.btnConfirm_updata));
		assertEquals("以后再说", text(dialog, R.id.btnNo_updata));
		clickAndClose(dialog, R.id.btnConfirm_updata, "positive;");
		clickAndClose(new UpdataDialog(host, R.style.MyDialogStyle, "t", Arrays.asList("a"), "更新", "以后再说", listener), R.id.btnNo_updata, "negative;");
	}

	private static void touch(View view, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Each event is at x 10 and the given y, with no meta state; DOWN followed by UP makes
			// a full tap.
			MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void commentBoxGivesWhatWasTypedAndClosesOnATouchAbovePanel() {
		// The one-element arrays let the anonymous listener reach the pop-up and write the result,
		// because captured locals must be effectively final and the pop-up only exists once the
		// listener has been built.
		final CommentPopWindow[] box = new CommentPopWindow[1];
		final String[] sent = new String[1];
		box[0] = new CommentPopWindow(host, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sent[0] = box[0].getComment().getText().toString();
			}
		});
		box[0].showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Runs whatever showing the pop-up posted to the main looper before the focus is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box[0].isShowing());
		assertTrue(box[0].getComment().isFocused());

		box[0].getComment().setText("写得好");
		box[0].getContentView().findViewById(R.id.dialog_save).performClick();
		assertEquals("写得好", sent[0]);

		View panel = box[0].getContentView().findViewById(R.id.pop_layout);
		// The panel must start below the top of the content view, so there is room to touch above
		// it. A touch one pixel inside the panel keeps the pop-up open, and a touch one pixel
		// above closes it.
		assertTrue(panel.getTop() > 0);
		touch(box[0].getContentView(), panel.getTop() + 1);
		assertTrue(box[0].isShowing());
		touch(box[0].getContentView(), panel.getTop() - 1);
		assertFalse(box[0].isShowing());
	}
}
