/*
 * Drives MainActivity's news WebView through its Robolectric shadow, which reports the last URL
 * loaded, hands out the JavaScript interfaces the page would call and gives back the WebViewClient
 * so URL overrides can be fed in by hand. call() plays a click on the page: it invokes a named
 * method of a named interface by reflection and returns the activity that click started. Network
 * loss is set up by clearing the active network before the activity is built.
 */
package com.ixvitec.cin.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Users;
import com.ixvitec.cin.activity.AddFocusActivity;
import com.ixvitec.cin.activity.ArtileActivity;
import com.ixvitec.cin.activity.LoginActivity;
import com.ixvitec.cin.activity.MainActivity;
import com.ixvitec.cin.activity.TopicActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The News tab: the news page with the user's token, whose links open articles, topics and more topics. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	/**
	 * The WebView is looked up inside the fragment container, which after setup holds the News
	 * tab's page.
	 */
	private static WebView newsPage(MainActivity main) {
		return (WebView) main.findViewById(R.id.fragment_container).findViewById(R.id.webview);
	}

	/**
	 * Every public method with that name is invoked, so arguments must fit each one; ints are
	 * boxed to Integer. The result is the next started activity, taken off the shadow's queue, or
	 * null if none started.
	 */
	private static Intent call(MainActivity main, String name, String method, Object... args) throws Exception {
		Object page = shadowOf(newsPage(main)).getJavascriptInterface(name);
		for (Method m : page.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// Without this, a public method of an interface class that is not itself public,
				// such as an inner or anonymous class, could not be invoked from here.
				m.setAccessible(true);
				m.invoke(page, args);
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void newsPageCarriesTheTokenAndItsLinksOpenArticleTopicAndMoreTopics() throws Exception {
		Users.signIn("读新闻");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The token in the URL must match the name signed in with above, and category 0 is asked
		// for.
		assertEquals("https://app.newsfeed.example/index.php/Api2/Index/index?category_id=0&token=tok-读新闻",
				shadowOf(newsPage(main)).getLastLoadedUrl());

		// article_info(5) must start ArtileActivity with 5, as an Integer, under the id extra.
		Intent article = call(main, "article3", "article_info", 5);
		assertEquals(ArtileActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(5, article.getExtras().getSerializable("id"));
		// dolist(2, 1) must give tid 2 and set both isFocus and type to 1. With 0 as the
		// getIntExtra default, a missing extra fails the check.
		Intent topic = call(main, "article1", "dolist", 2, 1);
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2, topic.getExtras().getSerializable("tid"));
		assertEquals(1, topic.getIntExtra("isFocus", 0));
		assertEquals(1, topic.getIntExtra("type", 0));
		assertEquals(AddFocusActivity.class.getName(), call(main, "mores", "domore").getComponent().getClassName());
		// Once the user id is -1, the same domore call must lead to LoginActivity rather than
		// AddFocusActivity.
		CINAPP.getInstance().setUserId(-1);
		assertEquals(LoginActivity.class.getName(), call(main, "mores", "domore").getComponent().getClassName());
	}

	@Test
	public void aLinkToAnotherSiteOpensOutsideTheNewsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = newsPage(main);
		String news = shadowOf(web).getLastLoadedUrl();
		// A URL on another host must go out as an ACTION_VIEW intent and leave the WebView on the
		// page it had.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
		Intent out = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://elsewhere.example/page", out.getDataString());
		assertEquals(news, shadowOf(web).getLastLoadedUrl());
		// A URL on the news site's own host is loaded in the WebView itself instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://app.newsfeed.example/index.php/Api2/Index/index?category_id=2");
		assertEquals("https://app.newsfeed.example/index.php/Api2/Index/index?category_id=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withoutANetworkItSaysSoAndReadsFromTheCache() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// This must happen before the activity is built, since the activity checks the connection
		// as it starts up.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("请检查您的网络连接！"));
		// With no network, the page must read from the cache first, through
		// LOAD_CACHE_ELSE_NETWORK.
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, newsPage(main).getSettings().getCacheMode());
	}
}
