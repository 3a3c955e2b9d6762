/*
 * Runs the app from its splash screen under Robolectric and prints the visible text of the screen
 * the splash opens. It starts the backend server, sets the first-run flag and builds
 * GuidanceActivity. It then polls until the splash starts another activity and builds that
 * activity from the same intent. After a fixed three-second wait, it walks the decor view tree and
 * prints each visible, non-empty TextView, indented by depth and marked when selected.
 */
package com.ixvitec.cin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvitec.cin.activity.GuidanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.BackendServer;

/**
 * The start: `mvn -q test -Dtest=Launch` runs the app from its launcher under Robolectric with the
 * backend stand-in up, lets the splash timer fire, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		BackendServer.start();
		CINAPP.getInstance().setFirstFlag(1);
		Activity splash = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found, and the loop ends as
		// soon as one is started.
		Wait.until("the splash", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Activity shown = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
		long answered = System.currentTimeMillis() + 3000;
		// The condition depends only on the clock, so Wait keeps idling the main looper for the
		// whole 3000 ms. Replies that arrive in that time get bound before printing.
		Wait.until("the main screen's first answers", () -> System.currentTimeMillis() > answered);
		System.out.println("== " + shown.getClass().getSimpleName() + " ==");
		print(shown.getWindow().getDecorView(), "");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (view.isSelected() ? "  [selected]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
