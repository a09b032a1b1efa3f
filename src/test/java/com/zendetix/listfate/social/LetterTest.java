/*
 * Drives the private-message screens in Robolectric against the test server. Other users first
 * send letters through the server API. The signed-in user then opens 我, the message centre, the
 * letter list and one conversation. Each screen is built from the intent its predecessor started,
 * and those intents are kept so results can be handed back. TestUtil.cutOff and TestServer.get
 * bracket each step that is meant to fail.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.DirectMessageActivity;
import com.zendetix.listfate.base.activity.DirectMessageDetailActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.entity.DirectInfo;
import com.zendetix.listfate.base.entity.MessageInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Private messages: the list from the message centre, a conversation with its history, sending. */
@RunWith(RobolectricTestRunner.class)
public class LetterTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/**
	 * Reads the text of message row i; the cast holds because the conversation list's items are
	 * MessageInfo objects.
	 */
	private static String content(ListView lv, int i) {
		return ((MessageInfo) lv.getItemAtPosition(i)).getContent();
	}

	@Test
	public void listHistoryAndSending() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		TestUtil.signIn(me);
		// The id comes from shared preferences after signIn, and every letter below is addressed
		// to it.
		String myId = SharedHelper.getInstance(me).getString("userId");
		// Nine senders L1..L9 each start one conversation, P sends twelve messages and Q one,
		// giving eleven conversations with Q's newest and L1's oldest.
		for (int i = 1; i <= 9; i++) {
			TestUtil.call(TestUtil.user("L" + i)[0], "letter.php?act=add", "to_id", myId, "context", "l" + i);
		}
		final String[] p = TestUtil.user("小P");
		for (int i = 1; i <= 12; i++) {
			TestUtil.call(p[0], "letter.php?act=add", "to_id", myId, "context", "m" + i);
		}
		TestUtil.call(TestUtil.user("小Q")[0], "letter.php?act=add", "to_id", myId, "context", "hi");

		// message centre -> 私信: the newest conversation first
		me.findViewById(R.id.ll_messagecenter).performClick();
		// Each screen is built from the intent the previous click started, so extras travel as
		// they would in the app.
		MeCenterMessage centre = Robolectric.buildActivity(MeCenterMessage.class, shadowOf(me).getNextStartedActivity()).setup().get();
		centre.findViewById(R.id.act_center_sixin).performClick();
		DirectMessageActivity letters = Robolectric.buildActivity(DirectMessageActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView list = (ListView) letters.findViewById(R.id.act_direct_listView);
		// The first page holds ten of the eleven conversations, newest first: Q at 0, P at 1
		// ending with m12, then L9 down to L2.
		TestUtil.waitRows(list, 10);
		assertEquals("小Q", ((DirectInfo) list.getItemAtPosition(0)).getNick_name());
		assertEquals("m12", ((DirectInfo) list.getItemAtPosition(1)).getContext());
		// a failed load says so and lets the footer go; pulling up again adds the oldest conversation
		// below, then says there are no more
		TestUtil.cutOff();
		// This pull is made after cutOff and must show the load-failure toast; the next pull,
		// after TestServer.get, adds L1 as the eleventh row at index 10.
		TestUtil.pullUp(list);
		TestUtil.waitToast("获取数据失败！");
		TestServer.get();
		TestUtil.pullUp(list);
		TestUtil.waitRows(list, 11);
		assertEquals("l1", ((DirectInfo) list.getItemAtPosition(10)).getContext());
		// All eleven conversations are shown, so a third pull only gets the no-more-data toast.
		TestUtil.pullUp(list);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// the conversation with P: its last ten messages, then the older ones by pulling down
		list.performItemClick(TestUtil.row(list, 1), 1, 1);
		// Row 1 is P's conversation, so the started intent must carry P's id as to_id; the same
		// intent is used later to return the result.
		Intent opened = shadowOf(letters).getNextStartedActivity();
		assertEquals(p[1], opened.getStringExtra("to_id"));
		DirectMessageDetailActivity talk = Robolectric.buildActivity(DirectMessageDetailActivity.class, opened).setup().get();
		ListView lv = (ListView) talk.findViewById(R.id.act_direct_listView);
		// The detail shows the last ten of P's twelve messages, oldest first: m3 at row 0 through
		// m12 at row 9.
		TestUtil.waitRows(lv, 10);
		assertEquals("m3", content(lv, 0));
		assertEquals("m12", content(lv, 9));
		PullToRefreshView pull = (PullToRefreshView) talk.findViewById(R.id.act_direct_pull);
		// offline the pull says so and lets the header go
		ConnectivityManager cm = (ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so it can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Scrolling to the top first lets the drag act as a pull-down for older messages.
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		assertEquals("哎呀！您的网络可能有问题，检查一下网络连接吧！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		// Back online, the pull adds m1 and m2 above, giving twelve rows with m1 first, and a
		// further pull finds nothing older.
		TestUtil.waitRows(lv, 12);
		assertEquals("m1", content(lv, 0));
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// a send that fails says so, shows nothing and keeps the text
		((EditText) talk.findViewById(R.id.et_content)).setText("你好");
		// The text set above stays in the field through the failed send and is sent again below
		// without retyping.
		TestUtil.cutOff();
		talk.findViewById(R.id.bt_submit).performClick();
		TestUtil.waitToast("发送失败");
		TestServer.get();
		// After the failed send the list keeps its twelve rows and no result has been set for the
		// letter list.
		assertEquals(12, lv.getCount());
		assertEquals(null, shadowOf(talk).getResultIntent());
		// sending: shown at the end, stored for P, and handed back to the list
		talk.findViewById(R.id.bt_submit).performClick();
		// A successful send appends at index 12 and clears the field.
		TestUtil.waitRows(lv, 13);
		assertEquals("你好", content(lv, 12));
		assertEquals("", ((EditText) talk.findViewById(R.id.et_content)).getText().toString());
		// Polls the server until P's own letter list holds exactly one conversation whose last
		// message is the one just sent.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONArray got = TestUtil.call(p[0], "letter.php?act=list").getJSONObject("data").getJSONArray("list");
				return got.length() == 1 && "你好".equals(got.getJSONObject(0).getString("end_context"));
			}
		});
		// Delivers the detail's result through the original intent, after which row 1 shows the
		// new last message of P's conversation.
		shadowOf(letters).receiveResult(opened, shadowOf(talk).getResultCode(), shadowOf(talk).getResultIntent());
		assertEquals("你好", ((DirectInfo) list.getItemAtPosition(1)).getContext());
	}
}
