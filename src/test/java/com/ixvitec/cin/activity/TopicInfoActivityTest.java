/*
 * Tests TopicInfoActivity and TopicApplyActivity on topics 1 and 2 from Store. It checks the topic
 * text and its two moderator lists, and an application whose submit finishes the form. On the next
 * visit that application shows as a pending, unclickable apply button. A second test checks the
 * order in which the form validates its three fields, and expects no application row to be stored
 * while any field is invalid.
 */
package com.ixvitec.cin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.cin.R;
import com.ixvitec.cin.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicInfoActivityTest {

	private static TopicInfoActivity open(int tid) {
		Intent intent = new Intent().putExtra("tid", tid);
		return Robolectric.buildActivity(TopicInfoActivity.class, intent).setup().get();
	}

	/**
	 * Builds a fresh view for the row and reads its title child.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void showsTheTopicItsModeratorsAndAnApplicationLeftPending() {
		TopicFixtures.signIn();
		TopicInfoActivity info = open(1);
		TextView title = (TextView) info.findViewById(R.id.title_txt);
		ListView big = (ListView) info.findViewById(R.id.lv_moderator);
		ListView small = (ListView) info.findViewById(R.id.lv_moderator_small);
		// The wait needs both the title text and at least one row in the first moderator list
		// before anything is checked.
		Wait.until("the topic and its moderators", () -> title.length() > 0 && big.getAdapter().getCount() > 0);
		assertEquals("化工安全", title.getText().toString());
		assertEquals("生产安全、应急处置与事故案例交流。", ((TextView) info.findViewById(R.id.content_txt)).getText().toString());
		assertEquals("张工", name(big, 0));
		assertEquals(1, small.getAdapter().getCount());
		assertEquals("李明", name(small, 0));

		Button apply = (Button) info.findViewById(R.id.btn_apply);
		assertTrue(apply.isClickable());
		apply.performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(TopicApplyActivity.class.getName(), next.getComponent().getClassName());
		TopicApplyActivity form = Robolectric.buildActivity(TopicApplyActivity.class, next).setup().get();
		((EditText) form.findViewById(R.id.et_reason)).setText("熟悉安全管理");
		((EditText) form.findViewById(R.id.et_phone)).setText("13912345678");
		((EditText) form.findViewById(R.id.et_QQ)).setText("123456");
		form.findViewById(R.id.btn_apply).performClick();
		// The form finishing is taken as the sign that the application was accepted.
		Wait.until("the application is taken", form::isFinishing);
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());

		// A new TopicInfoActivity for the same topic is expected to show the pending label and to
		// have the button no longer clickable.
		TopicInfoActivity again = open(1);
		Button pending = (Button) again.findViewById(R.id.btn_apply);
		Wait.until("the pending state", () -> "正在审核中".equals(pending.getText().toString()));
		assertFalse(pending.isClickable());
	}

	@Test
	public void eachApplicationFieldIsCheckedInItsOrder() {
		// The row count is read before signing in, so that it can be compared after the rejected
		// submits.
		int before = Store.table("forumer_applies").size();
		TopicFixtures.signIn();
		TopicApplyActivity form = Robolectric.buildActivity(TopicApplyActivity.class, new Intent().putExtra("tid", 2)).setup().get();
		EditText reason = (EditText) form.findViewById(R.id.et_reason);
		EditText phone = (EditText) form.findViewById(R.id.et_phone);
		EditText qq = (EditText) form.findViewById(R.id.et_QQ);
		Button apply = (Button) form.findViewById(R.id.btn_apply);

		// Fields are filled one at a time. With an empty reason the reason error is shown even
		// though the phone "123" is also wrong; then the phone error appears, then the missing QQ.
		// Each click reports the first field still failing.
		phone.setText("123");
		apply.performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reason_is_wrong), ShadowToast.getTextOfLatestToast());
		reason.setText("想帮忙");
		apply.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		apply.performClick();
		assertEquals("请输入您的QQ号", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(before, Store.table("forumer_applies").size());
	}
}
