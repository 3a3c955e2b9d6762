/*
 * Drives ArtileActivity under Robolectric against the BackendServer, which is started before each
 * test. Its rows, read and patched through Store, supply the articles and comments. Each test
 * opens an article by its id extra and waits for the title to fill. It then works the screen
 * through clicks, the bridge object on the body WebView and the pull-refresh listener. It asserts
 * on views, toasts, started intents and the recorded shares. Replies arrive on other threads, so
 * each check after a request goes through Wait.until. Outage makes one endpoint fail for the error
 * test.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;
import com.ixvitec.cin.gson.comment.Data;
import com.umeng.socialize.ShareAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.BackendServer;
import stub.Outage;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class ArtileActivityTest {

	@Before
	public void setUp() {
		BackendServer.start();
	}

	/**
	 * A non-empty title is taken as the sign that the article request has answered and the screen
	 * has been filled.
	 */
	private static ArtileActivity open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtileActivity.class).putExtra("id", id);
		ArtileActivity activity = Robolectric.buildActivity(ArtileActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.item_title);
		Wait.until("the article", () -> title.length() > 0);
		return activity;
	}

	private static String text(ArtileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView comments(ArtileActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_comment);
	}

	/**
	 * Reads the adapter's Data item rather than a row view, so admire flags and counts can be
	 * checked without rendering.
	 */
	private static Data comment(ArtileActivity activity, int position) {
		return (Data) comments(activity).getAdapter().getItem(position);
	}

	private static View row(ArtileActivity activity, int position) {
		ListView list = comments(activity);
		// Builds a new row with no convert view on each call. The row reflects the adapter's
		// current data, and its listeners are bound from that data.
		return list.getAdapter().getView(position, null, list);
	}

	private static int indexOf(ArtileActivity activity, String text) {
		for (int i = 0; i < comments(activity).getAdapter().getCount(); i++) {
			if (comment(activity, i).getComment().equals(text)) {
				return i;
			}
		}
		// Returns -1 when no comment's text matches exactly; reply prefixes are part of the
		// compared text.
		return -1;
	}

	private static int resId(ImageView view) {
		// Only meaningful for drawables created from a resource id, which is what the icon
		// assertions compare against.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The bottom bar's like button, next to the collect one. */
	private static View praiseButton(ArtileActivity activity) {
		// The like button has no id used here. It is found as the sibling right after the collect
		// button's parent in the bottom bar, so reordering that bar breaks this lookup.
		View collect = (View) activity.findViewById(R.id.iv_favirate).getParent();
		ViewGroup bar = (ViewGroup) collect.getParent();
		return bar.getChildAt(bar.indexOfChild(collect) + 1);
	}

	/** Opens the comment popup with this view and sends the text. */
	private static void write(View opener, String text) {
		opener.performClick();
		// The popup is the application's latest PopupWindow. Its save button sends whatever was
		// typed, including an empty string.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.et_e_c_name)).setText(text);
		popup.getContentView().findViewById(R.id.dialog_save).performClick();
	}

	@Test
	public void showsTheArticleAndOpensItsPicturesInThePager() {
		ArtileActivity activity = open(1);
		assertEquals("上半年化工行业运行平稳", text(activity, R.id.item_title));
		assertEquals("化工日报", text(activity, R.id.title_txt));
		assertEquals("化工日报", text(activity, R.id.item_source));
		assertEquals("化工号/化工日报", text(activity, R.id.name_tv));
		assertEquals("3评论", text(activity, R.id.comment_count));
		// Formats the same epoch millis in the default time zone, so the expected text follows the
		// machine running the test.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(1717232400000L), text(activity, R.id.publish_time));
		ImageView avatar = (ImageView) activity.findViewById(R.id.iv_subscribe);
		Wait.until("the author's avatar", () -> avatar.getDrawable() != null);

		WebView body = (WebView) activity.findViewById(R.id.item_content);
		String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>上半年化工行业运行平稳。正文第一段。</p>"));
		// Nothing renders the page, so onPageFinished is called directly; the comment block must
		// become visible after it.
		shadowOf(body).getWebViewClient().onPageFinished(body, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_comment).getVisibility());
		// The page's script hands over each picture, then a tap on the second one.
		ArtileActivity.JavascriptInterface page = (ArtileActivity.JavascriptInterface) shadowOf(body).getJavascriptInterface("imagelistner");
		ArrayList<String> pictures = new ArrayList<String>();
		// Collects each src attribute of the loaded HTML in document order and passes each one to
		// getimglist, as the page's script would. Opening the second picture must then yield
		// image_index 1 and the full list.
		Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
		while (src.find()) {
			pictures.add(src.group(1));
			page.getimglist(src.group(1));
		}
		assertEquals(2, pictures.size());
		page.openImage(pictures.get(1));
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(pictures, pager.getStringArrayListExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void commentsComeTenAtATimeAndCanBeWrittenRepliedLikedAndDeleted() {
		// User 2 is signed in, so comments with user_id 2 must show the delete button and all
		// others must hide it.
		CINAPP.getInstance().setUserId(2);
		ArtileActivity activity = open(13);
		Wait.until("the first ten comments", () -> comments(activity).getAdapter().getCount() == 10);
		PullToRefreshScrollView sv = (PullToRefreshScrollView) activity.findViewById(R.id.sv);
		// The refresh listener is read from the widget's private field and called directly,
		// because no drag is simulated. It must load the next page of comments.
		OnRefreshListener<ScrollView> pull = ReflectionHelpers.getField(sv, "mOnRefreshListener");
		pull.onRefresh(sv);
		Wait.until("the next page", () -> comments(activity).getAdapter().getCount() > 10);

		// An empty text must produce only the validation toast.
		write(activity.findViewById(R.id.comment), "");
		assertEquals("请填写评论内容！", ShadowToast.getTextOfLatestToast());
		write(activity.findViewById(R.id.comment), "我的评论");
		// A new comment is expected at position 0 of the list.
		Wait.until("my comment on top", () -> indexOf(activity, "我的评论") == 0);
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.tv_del_comment).getVisibility());

		int other = 1;
		// Skips rows owned by user 2 to find another user's comment to reply to and like.
		while (comment(activity, other).getUser_id() == 2) {
			other++;
		}
		Data theirs = comment(activity, other);
		assertEquals(View.GONE, row(activity, other).findViewById(R.id.tv_del_comment).getVisibility());
		write(row(activity, other).findViewById(R.id.comment_comment), "同感");
		// A reply is stored as the replied-to username in the reply prefix, followed by the typed
		// text, and it also lands at position 0.
		Wait.until("my reply", () -> indexOf(activity, "回复@" + theirs.getUsername() + "：同感") == 0);

		// The liked comment is found again by its text because the reply shifted the positions.
		int liked = indexOf(activity, theirs.getComment());
		assertEquals(R.drawable.ic_praise, resId((ImageView) row(activity, liked).findViewById(R.id.iv_like_comment)));
		row(activity, liked).findViewById(R.id.iv_like_comment).performClick();
		// Like toggles. The first click sets is_admire to 1 and the count to 1, the second sets
		// both back to 0, and the icon resource follows the flag.
		Wait.until("the like", () -> comment(activity, liked).getIs_admire() == 1);
		assertEquals(1, comment(activity, liked).getAdmire_count());
		assertEquals(R.drawable.ic_praise_ok, resId((ImageView) row(activity, liked).findViewById(R.id.iv_like_comment)));
		row(activity, liked).findViewById(R.id.iv_like_comment).performClick();
		Wait.until("the like undone", () -> comment(activity, liked).getIs_admire() == 0);
		assertEquals(0, comment(activity, liked).getAdmire_count());

		row(activity, indexOf(activity, "我的评论")).findViewById(R.id.tv_del_comment).performClick();
		// The toast and the row count are checked in one condition, so the wait covers both the
		// server's answer and the list reload, which must leave exactly ten rows.
		Wait.until("my comment gone", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& comments(activity).getAdapter().getCount() == 10 && indexOf(activity, "我的评论") == -1);
	}

	@Test
	public void collectsLikesJumpsToTheCommentsAndShares() {
		CINAPP.getInstance().setUserId(1);
		ArtileActivity activity = open(14);
		// The star's parent is the clickable collect control; the star's drawable shows the state.
		ImageView star = (ImageView) activity.findViewById(R.id.iv_favirate);
		((View) star.getParent()).performClick();
		Wait.until("collected", () -> resId(star) == R.drawable.ic_favirate_ok);
		// Reopening article 14 checks that the collected state comes back from the server, not
		// from the first activity.
		ArtileActivity again = open(14);
		ImageView star2 = (ImageView) again.findViewById(R.id.iv_favirate);
		Wait.until("collected on return", () -> star2.getDrawable() != null && resId(star2) == R.drawable.ic_favirate_ok);
		((View) star2.getParent()).performClick();
		Wait.until("uncollected", () -> resId(star2) == R.drawable.ic_favirate);

		praiseButton(again).performClick();
		Wait.until("liked", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh screen is opened for the second click, so it starts from the server's liked
		// state and the click undoes the like.
		praiseButton(open(14)).performClick();
		Wait.until("the like undone", () -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));

		ArtileActivity withComments = open(13);
		Wait.until("the comments", () -> comments(withComments).getAdapter().getCount() == 10);
		WebView body = (WebView) withComments.findViewById(R.id.item_content);
		shadowOf(body).getWebViewClient().onPageFinished(body, null);
		ScrollView scroll = ((PullToRefreshScrollView) withComments.findViewById(R.id.sv)).getRefreshableView();
		View jump = (View) withComments.findViewById(R.id.iv_comment).getParent();
		// Nothing draws here, so an animated scroll would never move: jump at once.
		scroll.setSmoothScrollingEnabled(false);
		// Runs posts queued for up to a second after the page finished, so the layout settles
		// before the jump.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The comment control toggles: the first click scrolls down to the comments and the second
		// click returns to the top.
		jump.performClick();
		assertTrue(scroll.getScrollY() > 0);
		jump.performClick();
		assertEquals(0, scroll.getScrollY());

		// ShareAction.SENT records each share. Its size before the click indexes the new entry,
		// whose items 2 to 4 are checked as title, link and image.
		int sent = ShareAction.SENT.size();
		((View) withComments.findViewById(R.id.iv_share).getParent()).performClick();
		assertEquals(sent + 1, ShareAction.SENT.size());
		String[] share = ShareAction.SENT.get(sent);
		assertEquals(Arrays.asList("换热器选型要点", "https://app.newsportal.example/index.php?s=/index/detail/is_mobile/1/article_id/13.html",
				"http://app.example/img/300x200/a13.png"), Arrays.asList(share[2], share[3], share[4]));
		assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anArticleWithoutCoversCanBeShared() {
		CINAPP.getInstance().setUserId(1);
		// Store rows are shared with the server's threads, so the cover array is swapped under the
		// Store class lock. The finally block puts it back for later tests.
		JsonObject article = Store.find("articles", 2);
		JsonElement covers;
		synchronized (Store.class) {
			covers = article.remove("cover");
			article.add("cover", new JsonArray());
		}
		try {
			// With an empty cover array, sharing must still record one share and show the success
			// toast.
			ArtileActivity activity = open(2);
			int sent = ShareAction.SENT.size();
			((View) activity.findViewById(R.id.iv_share).getParent()).performClick();
			assertEquals(sent + 1, ShareAction.SENT.size());
			assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (Store.class) {
				article.add("cover", covers);
			}
		}
	}

	@Test
	public void aFailedLoadEndsTheLoadingAndTheAuthorsNameOpensNothing() {
		// Makes the article info endpoint fail until Outage.end runs in finally.
		Outage.of("Article/articleInfo");
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtileActivity.class).putExtra("id", 1);
			ArtileActivity activity = Robolectric.buildActivity(ArtileActivity.class, intent).setup().get();
			// Taken right after setup, this is the loading dialog that the failed request must
			// dismiss.
			Dialog loading = ShadowDialog.getLatestDialog();
			Wait.until("the loading ended", () -> !loading.isShowing());
			assertEquals("服务器正在维护中,请稍等", ShadowToast.getTextOfLatestToast());
			activity.findViewById(R.id.name_tv).performClick();
			// With no article loaded, tapping the author's name must start nothing.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			Outage.end();
		}
	}

	@Test
	public void followsTheArticlesMediaAccountAndOpensItsPage() {
		CINAPP.getInstance().setUserId(1);
		ArtileActivity activity = open(8);
		TextView follow = (TextView) activity.findViewById(R.id.dingyue_textview);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// Following article 8's media account must update both the follow label and the source
		// label.
		Wait.until("followed", () -> "已关注".equals(follow.getText().toString()));
		assertEquals("已关注", text(activity, R.id.tv_source));
		activity.findViewById(R.id.name_tv).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(DingYueListActivity.class.getName(), page.getComponent().getClassName());
		// media_id travels as a string; isFocus is 1 because the account was just followed.
		assertEquals("3", page.getStringExtra("media_id"));
		assertEquals(1, page.getIntExtra("isFocus", 0));
		// A newly opened screen must read the followed state back from the server.
		assertEquals("已关注", text(open(8), R.id.dingyue_textview));
		// The source row toggles the same follow state, and both labels must return to the
		// unfollowed text.
		activity.findViewById(R.id.ll_source).performClick();
		Wait.until("unfollowed", () -> "关注".equals(follow.getText().toString()) && "关注".equals(text(activity, R.id.tv_source)));
	}

	@Test
	public void collectingSignedOutOpensSignIn() {
		// This test sets no user id, so the collect click must start LoginActivity.
		ArtileActivity activity = open(2);
		((View) activity.findViewById(R.id.iv_favirate).getParent()).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
