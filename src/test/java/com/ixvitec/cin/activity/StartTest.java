/*
 * Drives the app's start-up path under Robolectric. GuidanceActivity is built and the test waits
 * for the intent it starts once its timer ends. On the first launch that intent opens a three-page
 * guide whose last page has a button that starts MainActivity; later in the same test the splash
 * is expected to open MainActivity directly. A second test sets a user id and token, builds a
 * fresh CINAPP, attaches it to the base context and runs onCreate, then expects the same values
 * back.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The one-element array lets the lambda hand out the intent it reads, since a lambda cannot
	 * assign to a local directly. The intent is taken off Robolectric's queue inside the
	 * condition, so the intent that ended the wait is the one returned.
	 */
	private Intent splashOpens() {
		GuidanceActivity splash = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Wait.until("the splash timer", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageOpensTheMainScreen() {
		Intent guide = splashOpens();
		assertEquals(GuideViewActivity.class.getName(), guide.getComponent().getClassName());
		GuideViewActivity activity = Robolectric.buildActivity(GuideViewActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Pages are laid out only after the pager moves to item 2, so the test waits for a visible
		// btn_login child before clicking it.
		Wait.until("the last page", () -> pager.getChildCount() > 0 && lastPageButton(pager) != null);
		lastPageButton(pager).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Once the guide's button has been pressed, a second splash is expected to skip the guide
		// and go straight to MainActivity.
		assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
	}

	private static View lastPageButton(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btn_login);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void storedUserOutlivesARestart() {
		CINAPP.getInstance().setUserId(7);
		CINAPP.getInstance().setToken("tok");
		CINAPP restarted = new CINAPP();
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.callInstanceMethod(restarted, "attach", ClassParameter.from(Context.class, base));
		restarted.onCreate();
		assertNotNull(CINAPP.getInstance());
		assertEquals(7, CINAPP.getInstance().getUserId());
		assertEquals("tok", CINAPP.getInstance().getToken());
	}
}
