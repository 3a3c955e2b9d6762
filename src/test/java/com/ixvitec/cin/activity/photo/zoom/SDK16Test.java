/*
 * Checks under Robolectric that SDK16.postOnAnimation holds its runnable until the next
 * choreographer frame instead of running it at once.
 */
package com.ixvitec.cin.activity.photo.zoom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixvitec.cin.activity.AboutActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SDK16Test {

	@Test
	public void runnableRunsOnTheNextFrame() {
		View view = Robolectric.buildActivity(AboutActivity.class).setup().get().getWindow().getDecorView();
		// Pausing the shadow choreographer with a 16 ms frame delay means a frame only comes once
		// the main looper's clock has moved on by that much.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		AtomicBoolean ran = new AtomicBoolean();
		SDK16.postOnAnimation(view, () -> ran.set(true));
		// Idling without moving the clock runs everything already due, so a runnable posted as a
		// plain message would already have run here.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ran.get());
		// Moving the clock 16 ms reaches the frame, so the runnable must have run by the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		assertTrue(ran.get());
	}
}
