/*
 * Checks AddFocusActivity and the search screen it opens under Robolectric. Each screen loads a
 * web page carrying the signed-in user's token in the URL. Calls from the page into the JavaScript
 * bridge objects registered on the WebView must start the matching native screens with the right
 * extras. The test also checks that either screen hands a link to another site to an outside
 * activity.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixvitec.cin.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFocusActivityTest {

	/** Plays the page calling name.method(args) on the object the screen registered. */
	private static Intent call(Activity activity, String name, String method, Object... args) throws Exception {
		// Finds the object registered under this name, invokes each public method with the given
		// name using the same arguments, and then returns the next started intent, or null if the
		// call started none.
		Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theTopicListOpensATopicAndItsSearchOpensEachKindOfResult() throws Exception {
		int uid = TopicFixtures.signIn();
		AddFocusActivity add = Robolectric.buildActivity(AddFocusActivity.class).setup().get();
		assertEquals("https://app.example/index.php/home/Topic/getlist.html?token=token-t" + uid,
				shadowOf((WebView) add.findViewById(R.id.webview)).getLastLoadedUrl());
		// startTopic(3, 1) must open TopicActivity with the first argument as tid and the second
		// as isFocus.
		Intent topic = call(add, "topiclist", "startTopic", 3, 1);
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(3, topic.getIntExtra("tid", 0));
		assertEquals(1, topic.getIntExtra("isFocus", 0));
		add.findViewById(R.id.ll_titletopseek).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(SeekAllContentActivity.class.getName(), next.getComponent().getClassName());

		SeekAllContentActivity seek = Robolectric.buildActivity(SeekAllContentActivity.class, next).setup().get();
		EditText keyword = (EditText) seek.findViewById(R.id.et_seek);
		shadowOf(seek).setCurrentFocus(keyword);
		keyword.setText("化工 安全");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		WebView web = (WebView) seek.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The keyword is expected percent-encoded as UTF-8, with the space written as %20 rather
		// than a plus, and the user's token after it.
		assertEquals("https://app.portal.example/index.php/home/search/index?keyword=%E5%8C%96%E5%B7%A5%20%E5%AE%89%E5%85%A8&token=token-t" + uid,
				shadowOf(web).getLastLoadedUrl());
		assertEquals(ArtileActivity.class.getName(), call(seek, "articles", "article_detail", 2, "t").getComponent().getClassName());
		assertEquals(1, call(seek, "topics1", "topic_info", 1, 1).getIntExtra("tid", 0));
		assertEquals(5, call(seek, "topics", "topic_detail", 5, "t").getIntExtra("post", 0));
		// media_detail receives the id as a string and must pass it unchanged as the media_id
		// extra.
		Intent media = call(seek, "medias", "media_detail", "2", 0);
		assertEquals(DingYueListActivity.class.getName(), media.getComponent().getClassName());
		assertEquals("2", media.getStringExtra("media_id"));
		assertEquals("https://app.portal.example/index.php/Home/Animate/detail/id/4", call(seek, "animates", "animate_detail", 4, "t").getStringExtra("url"));
		assertEquals("https://app.portal.example/index.php/Home/Proff/detail/id/5", call(seek, "proffs", "proff_detail", 5, "t").getStringExtra("url"));
		Intent company = call(seek, "companys", "company_detail", 6, "厂");
		assertEquals(WebsActivity2.class.getName(), company.getComponent().getClassName());
		assertEquals("https://app.portal.example/index.php/Home/Company/detail/id/6", company.getStringExtra("url"));
		assertEquals("厂", company.getStringExtra("title"));

		// neither page with bridges loads another site in itself
		for (Activity screen : new Activity[] {add, seek}) {
			WebView page = (WebView) screen.findViewById(R.id.webview);
			String shown = shadowOf(page).getLastLoadedUrl();
			// The foreign URL must reach the next started intent as its data, while the WebView's
			// last loaded URL stays the same.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/page");
			assertEquals("https://elsewhere.example/page", shadowOf(screen).getNextStartedActivity().getDataString());
			assertEquals(shown, shadowOf(page).getLastLoadedUrl());
		}
	}
}
