/*
 * Checks the Found tab of MainActivity. The subscribe button leads to the sign-in screen until a
 * user id is set and to the subscriptions screen afterwards, and the other three buttons start
 * WebsActivity with a "url" extra. The test then builds WebsActivity from the animation intent and
 * checks its title, the page it loads, how it handles in-page links and its back button.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

	/**
	 * Returns the intent of the activity the click started; getNextStartedActivity consumes it, so
	 * each call sees only the intent of its own click.
	 */
	private static Intent click(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void foundTabOpensSubscriptionsAndTheThreeWebPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_found).performClick();
		assertEquals(LoginActivity.class.getName(), click(main, R.id.btn_subscribe).getComponent().getClassName());
		CINAPP.getInstance().setUserId(1);
		assertEquals(SubscribeActivity.class.getName(), click(main, R.id.btn_subscribe).getComponent().getClassName());

		assertEquals("https://app.example/index.php/Home/Proff/cate", click(main, R.id.btn_specialist).getStringExtra("url"));
		assertEquals("https://app.example/index.php/Home/Company/cate", click(main, R.id.btn_enterprise).getStringExtra("url"));
		assertEquals("Enterprises", ((TextView) main.findViewById(R.id.btn_enterprise)).getText().toString());
		Intent animation = click(main, R.id.btn_animation);
		assertEquals(WebsActivity.class.getName(), animation.getComponent().getClassName());
		assertEquals("https://app.example/index.php/Home/Animate/cate", animation.getStringExtra("url"));

		WebsActivity page = Robolectric.buildActivity(WebsActivity.class, animation).setup().get();
		assertEquals(animation.getStringExtra("title"), ((TextView) page.findViewById(R.id.title_txt)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(animation.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		String detail = "https://app.example/index.php/Home/Animate/detail/id/1";
		// Returning true means the WebView client handled the link itself, and the check that
		// follows shows it loaded the link in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detail));
		assertEquals(detail, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.tv_back).performClick();
		assertTrue(page.isFinishing());
	}
}
