/*
 * Checks the screen of received relationship requests. Twenty-two other users send a request to
 * the signed-in user through the server API. The screen, reached through the app's own start
 * intents, lists the requests newest first in pages of ten. The row buttons are checked for the
 * intents they start, then paging is driven by pull-ups that include one failed load.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CommunicationActivity;
import com.zendetix.listfate.base.activity.DirectMessageDetailActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.CommunicationInfo;
import com.zendetix.listfate.base.helper.SharedHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** 求交往: the requests a user received, reached from 我 → 消息中心 → 求交往. */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The signed-in user opens 我, then 消息中心, then 求交往, as the app starts each. */
	private CommunicationActivity openRelations() {
		// The sign-in was made through another activity beforehand; these freshly built screens
		// pick it up from there.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.ll_messagecenter).performClick();
		MeCenterMessage center = Robolectric.buildActivity(MeCenterMessage.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		center.findViewById(R.id.act_center_jiaowang).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		return Robolectric.buildActivity(CommunicationActivity.class, next).setup().get();
	}

	@Test
	public void requestsListedAndRowsOpenLetterOrPage() {
		// A plain Activity serves only as a context for signing in and reading the user id from
		// shared preferences.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String myId = SharedHelper.getInstance(host).getString("userId");
		// R1..R20 send first, then Anna and Bella, so newest first the order is Bella, Anna, R20 …
		// R1, 22 requests in all.
		for (int i = 1; i <= 20; i++) {
			TestUtil.call(TestUtil.user("R" + i)[0], "relations.php?act=add", "to_id", myId);
		}
		String[] anna = TestUtil.user("Anna");
		String[] bella = TestUtil.user("Bella");
		// Each of these two sends is expected to return result 0.
		assertEquals("0", TestUtil.call(anna[0], "relations.php?act=add", "to_id", myId).optString("result"));
		assertEquals("0", TestUtil.call(bella[0], "relations.php?act=add", "to_id", myId).optString("result"));

		CommunicationActivity screen = openRelations();
		final ListView lv = (ListView) screen.findViewById(R.id.act_communication_listView);
		TestUtil.waitRows(lv, 10);
		// getChildAt reads drawn rows: row 0 is Bella and row 1 is Anna.
		assertEquals("Bella", ((TextView) lv.getChildAt(0).findViewById(R.id.item_communication_name)).getText());
		assertEquals("Anna", ((TextView) lv.getChildAt(1).findViewById(R.id.item_communication_name)).getText());
		String time = ((TextView) lv.getChildAt(1).findViewById(R.id.item_communication_time)).getText().toString();
		// The time text ends with two spaces followed by the request label.
		assertEquals(true, time.endsWith("  求交往"));

		// The letter button on Anna's row opens a conversation addressed to her id; the avatar on
		// Bella's row opens her page.
		lv.getChildAt(1).findViewById(R.id.item_communication_sixin).performClick();
		Intent letter = shadowOf(screen).getNextStartedActivity();
		assertEquals(DirectMessageDetailActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals(anna[1], letter.getStringExtra("to_id"));
		lv.getChildAt(0).findViewById(R.id.item_communication_header).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(bella[1], page.getStringExtra("user_id"));

		// a failed load says so and lets the footer go; pulling up again adds the older pages below,
		// then says there are no more
		TestUtil.cutOff();
		// This pull is made after cutOff and must show the load-failure toast; after the retry,
		// the second page fills indices 10 to 19 with R12 down to R3.
		TestUtil.pullUp(lv);
		TestUtil.waitToast("获取数据失败！");
		TestServer.get();
		TestUtil.pullUp(lv);
		TestUtil.waitRows(lv, 20);
		assertEquals("R12", ((CommunicationInfo) lv.getItemAtPosition(10)).getNick_name());
		TestUtil.pullUp(lv);
		// The third page holds only R2 and R1, ending at index 21, and the next pull reports no
		// more data.
		TestUtil.waitRows(lv, 22);
		assertEquals("R1", ((CommunicationInfo) lv.getItemAtPosition(21)).getNick_name());
		TestUtil.pullUp(lv);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}
}
