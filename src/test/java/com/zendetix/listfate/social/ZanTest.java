/*
 * Robolectric tests of the likes, comments and blessings screens reached from the message centre
 * on the 我 tab. Each test logs in on MeActivity and keeps its token, posts data as that user, then
 * acts on it as another user through direct server calls. open builds the message centre once per
 * test and reuses it, waits for the chosen counter label to show the expected text, taps that row
 * and builds the ZanActivity that row starts, whose list is then checked.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.activity.ZanActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.SupplicationWallInfo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Received likes, comments and blessings, from the message centre of the "我" tab. */
@RunWith(RobolectricTestRunner.class)
public class ZanTest {

	/**
	 * Token from the login response's FTE_ID, used to post as the signed-in user.
	 */
	private String token;
	private MeActivity me;
	/**
	 * Built on the first call to open and reused by later calls in the same test.
	 */
	private MeCenterMessage centre;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** Logs in on the "我" tab; keeps the user's token on the stand-in. */
	private void login() {
		me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// signIn's result is passed to TestUtil.login with "secret1"; that login's JSON gives the
		// token.
		token = TestUtil.login(TestUtil.signIn(me), "secret1").optString("FTE_ID");
	}

	/** Opens the message centre, then one of its rows once its count shows. */
	private ZanActivity open(int row, final int label, final String text) {
		if (centre == null) {
			me.findViewById(R.id.ll_messagecenter).performClick();
			centre = Robolectric.buildActivity(MeCenterMessage.class, shadowOf(me).getNextStartedActivity()).setup().get();
		}
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label holds a title followed by two spaces and the count in brackets, as in
				// "收到的赞  (7)"; tapping before it matches could open a screen whose data is not
				// ready.
				return text.equals(((TextView) centre.findViewById(label)).getText().toString());
			}
		});
		centre.findViewById(row).performClick();
		// The same ZanActivity class serves likes, comments and blessings; the intent each row
		// starts decides which.
		return Robolectric.buildActivity(ZanActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
	}

	@Test
	public void likesPageByPage() {
		login();
		String[] posts = new String[7];
		for (int i = 0; i < 7; i++) {
			// Seven posts, each liked once by another user: the first page shows 5, newest first,
			// so position 0 is "my post 6".
			posts[i] = TestUtil.post(token, "my post " + i);
		}
		String liker = TestUtil.user("赞者")[0];
		for (String tid : posts) {
			TestUtil.call(liker, "reply.php?act=support", "tid", tid);
		}
		ZanActivity zan = open(R.id.act_center_zan, R.id.act_me_zan, "收到的赞  (7)");
		assertEquals("收到的赞", ((TextView) zan.findViewById(R.id.view_blue_text)).getText().toString());
		ListView lv = (ListView) zan.findViewById(R.id.act_zan_listView);
		TestUtil.waitRows(lv, 5);
		assertEquals("my post 6", ((FriendCircleInfo) lv.getItemAtPosition(0)).getContent());

		// a failed load says so and lets the footer go, so the next pull loads the page
		TestUtil.cutOff();
		TestUtil.pullUp(lv);
		TestUtil.waitToast("获取数据失败！");
		TestServer.get();
		// After TestServer.get again, the next pull loads the last 2 rows, giving 7 with the
		// oldest post at position 6.
		TestUtil.pullUp(lv);
		TestUtil.waitRows(lv, 7);
		assertEquals("my post 0", ((FriendCircleInfo) lv.getItemAtPosition(6)).getContent());
		TestUtil.pullUp(lv);
		// A pull after the last page only shows "没有更多数据了".
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsAndBlessings() {
		login();
		String tid = TestUtil.post(token, "commented post");
		String sid = TestUtil.call(token, "supplication.php?act=add", "context", "my wish", "type", "1")
				.optJSONObject("data").optString("id");
		String other = TestUtil.user("路人")[0];
		// A comment with an empty to_id, which counts toward the post's pinglun value of "1".
		TestUtil.call(other, "reply.php?act=add", "tid", tid, "to_id", "", "subject", "nice");
		TestUtil.call(other, "supplication.php?act=zhufu", "sid", sid);

		ZanActivity comments = open(R.id.act_center_pinglun, R.id.act_me_pinglun, "收到的评论  (1)");
		ListView lv = (ListView) comments.findViewById(R.id.act_zan_listView);
		TestUtil.waitRows(lv, 1);
		FriendCircleInfo post = (FriendCircleInfo) lv.getItemAtPosition(0);
		assertEquals("commented post", post.getContent());
		assertEquals("1", post.getPinglun());

		// Reuses the already open message centre; only the label and the row differ.
		ZanActivity blessings = open(R.id.act_center_zhufu, R.id.act_me_zhufu, "收到的祝福  (1)");
		assertEquals("收到的祝福", ((TextView) blessings.findViewById(R.id.view_blue_text)).getText().toString());
		lv = (ListView) blessings.findViewById(R.id.act_zan_listView);
		TestUtil.waitRows(lv, 1);
		SupplicationWallInfo wish = (SupplicationWallInfo) lv.getItemAtPosition(0);
		assertEquals("my wish", wish.getContext());
		assertEquals("1", wish.getBenediction_count());
	}
}
