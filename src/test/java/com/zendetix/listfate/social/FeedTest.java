/*
 * Exercises FriendCircleActivity's post list against posts the test creates with a unique tag, so
 * its own rows can be told apart from other data. open builds the screen and waits for a first
 * page of 10 rows. rows counts adapter items without header and footer views, and text reads a
 * data row's content by skipping the headers. The first test pages with pull-up until the
 * end-of-data toast, refreshes with a pull-down, then follows the banner and 星聊 links. The second
 * checks that logging in and logging out each reload the list with the newest post first.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.StarChatActivity;
import com.zendetix.listfate.base.activity.StartActivity;
import com.zendetix.listfate.base.activity.WebActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.GuanggaoInfo;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** The feed (tab 星广场): pages, pull to refresh, the banner, reloads on login and logout. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * Set by open(); rows, text and the wait helpers all read lv, so open must run before any of
	 * them.
	 */
	private FriendCircleActivity feed;
	private ListView lv;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	private void open() {
		feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		lv = (ListView) feed.findViewById(R.id.act_friend_listView);
		waitRows(10);
	}

	private int rows() {
		// Header and footer views are not posts: for example, 12 adapter items with one header and
		// one footer give 10 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private String text(int row) {
		// row is a data index; adding the header count maps it to the adapter position, so text(0)
		// is the first post.
		return ((FriendCircleInfo) lv.getItemAtPosition(row + lv.getHeaderViewsCount())).getContent();
	}

	private void waitRows(final int n) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exact equality: a list that overshoots n keeps the wait going instead of passing
				// it.
				return rows() == n;
			}
		});
	}

	@Test
	public void feedPagesRefreshesAndOpensBanner() {
		String[] poster = TestUtil.user("甲");
		// nanoTime makes the tag unique per run, so only this test's posts can match.
		String tag = "feed" + System.nanoTime();
		for (int i = 1; i <= 12; i++) {
			TestUtil.post(poster[0], tag + " " + i);
		}
		Robolectric.buildActivity(StartActivity.class).setup();
		open();
		// Newest first: post 12 heads the first page of 10, which holds posts 12 down to 3.
		assertEquals(tag + " 12", text(0));
		PullToRefreshView pull = (PullToRefreshView) feed.findViewById(R.id.act_friend_pull);

		// pull up at the end of the list: the next page follows the first
		TestUtil.pullUp(lv);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() > 10;
			}
		});
		// The second page appends the remaining posts 2 and 1 at data rows 10 and 11.
		assertEquals(tag + " 2", text(10));
		assertEquals(tag + " 1", text(11));
		// pulling up again at the end of the data only tells so
		for (int i = 0; i < 20 && !"已加载全部数据".equals(ShadowToast.getTextOfLatestToast()); i++) {
			// before is final so the callback can read it; each of up to 20 rounds waits until the
			// rows grow or the end-of-data toast appears.
			final int before = rows();
			TestUtil.pullUp(lv);
			TestUtil.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows() > before || "已加载全部数据".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		// pull down at the top: page 1 again, with a post written meanwhile
		TestUtil.post(TestUtil.user("乙")[0], tag + " new");
		// The list is moved to its top before the 600-pixel drag so the pull acts as a refresh.
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Back to one page of 10 with the new post first, which pushes post 12 to row 1.
				return rows() == 10 && text(0).equals(tag + " new");
			}
		});
		assertEquals(tag + " 12", text(1));

		// the banner opens its page in WebActivity
		ViewPager pager = (ViewPager) lv.findViewById(R.id.viewPage);
		// The first banner page's tag holds its GuanggaoInfo, whose URL must reach WebActivity as
		// the "url" extra and be the last URL its WebView loaded.
		View page = pager.getChildAt(0);
		page.performClick();
		Intent web = shadowOf(feed).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		String url = ((GuanggaoInfo) page.getTag()).getUrl();
		assertTrue(url.startsWith("http://ads.example/m/top/"));
		assertEquals(url, web.getStringExtra("url"));
		WebActivity w = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.act_webView)).getLastLoadedUrl());

		// the title's 星聊 opens the star chat
		feed.findViewById(R.id.view_friend_titleRight).performClick();
		assertEquals(StarChatActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedReloadsOnLoginAndLogout() {
		final String[] poster = TestUtil.user("丙");
		final String tag = "relog" + System.nanoTime();
		// Posted before the screen opens, so it is the first row of the first load.
		TestUtil.post(poster[0], tag + " 1");
		open();
		assertEquals(tag + " 1", text(0));

		// writing needs a login: the write button opens LoginActivity; logging in there reloads the feed
		feed.findViewById(R.id.view_friend_write).performClick();
		Intent login = shadowOf(feed).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Post 2 is written before the login, so only a reload after login can put it first.
		TestUtil.post(poster[0], tag + " 2");
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.et_username)).setText(TestUtil.register("丁", "secret1"));
		((EditText) la.findViewById(R.id.et_password)).setText("secret1");
		la.findViewById(R.id.bt_submit).performClick();
		waitFirst(tag + " 2");

		// logging out on the "我" tab reloads it too
		TestUtil.post(poster[0], tag + " 3");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.ll_exit).performClick();
		waitFirst(tag + " 3");
		// After the reload, post 2 sits directly below post 3.
		assertEquals(tag + " 2", text(1));
	}

	private void waitFirst(final String content) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() > 0 && text(0).equals(content);
			}
		});
	}
}
