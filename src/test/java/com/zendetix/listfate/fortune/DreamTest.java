/*
 * Follows 周公解梦 from the 测算大全 grid: a list of categories, one category's entries, and one entry's
 * detail. The class's own waitRows waits until the list has any rows and then requires an exact
 * count. A second test switches off the network through the ConnectivityManager shadow before
 * opening a category, pulls up once offline and once back online, and expects the entries to load.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.JieMengClassifyActivity;
import com.zendetix.listfate.base.activity.JieMengDetailActivity;
import com.zendetix.listfate.base.activity.ZhouGonJieMengActivity;
import com.zendetix.listfate.base.entity.JieMengInfo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** 周公解梦 from the 测算大全 grid: the categories, one category's entries, one entry. */
@RunWith(RobolectricTestRunner.class)
public class DreamTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void categoryEntriesThenOneEntry() {
		AllCeSuanActivity all = Robolectric.buildActivity(AllCeSuanActivity.class).setup().get();
		// Cell 24 of the 测算大全 grid opens the category list.
		Intent intent = click(all, R.id.act_all_gv, 24);
		assertEquals(ZhouGonJieMengActivity.class.getName(), intent.getComponent().getClassName());
		ZhouGonJieMengActivity cats = Robolectric.buildActivity(ZhouGonJieMengActivity.class, intent).setup().get();
		// The category list has six rows, and the one at index 1 is 动物类.
		ListView catList = waitRows(cats, 6);
		assertEquals("动物类", ((JieMengInfo) catList.getItemAtPosition(1)).getTitle());

		// Opening a category passes its name as the title extra, which the entries screen shows.
		intent = click(cats, R.id.act_jiemeng_listview, 1);
		assertEquals("动物类", intent.getStringExtra("title"));
		JieMengClassifyActivity entries = Robolectric.buildActivity(JieMengClassifyActivity.class, intent).setup().get();
		assertEquals("动物类", ((TextView) entries.findViewById(R.id.act_jiemengClass_name)).getText().toString());
		ListView lv = waitRows(entries, 4);
		JieMengInfo snake = (JieMengInfo) lv.getItemAtPosition(0);
		assertEquals("梦见蛇", snake.getTitle());
		// Four entries make a short first page, so it is the last: pulling up loads nothing more.
		TestUtil.pullUp(lv);
		// Gives any load started by the pull time to finish, so the unchanged count of 4 means
		// nothing was appended.
		TestUtil.idle(500);
		assertEquals(4, lv.getCount());

		intent = click(entries, R.id.act_jiemeng_listview, 0);
		JieMengDetailActivity detail = Robolectric.buildActivity(JieMengDetailActivity.class, intent).setup().get();
		// The detail heading joins the category and the entry with " - ".
		assertEquals("动物类 - 梦见蛇", ((TextView) detail.findViewById(R.id.act_jiemengDetail_name)).getText().toString());
		String content = ((TextView) detail.findViewById(R.id.act_jiemengDetail_content)).getText().toString();
		assertEquals(snake.getContent(), content);
		assertTrue(content, content.startsWith("梦见蛇，"));
	}

	/** A pull up while offline ends; back online, the next pull up loads the category's entries. */
	@Test
	public void pullUpOfflineEndsThenLoadsOnline() {
		// Built without an intent, just to reach a category's intent.
		ZhouGonJieMengActivity cats = Robolectric.buildActivity(ZhouGonJieMengActivity.class).setup().get();
		waitRows(cats, 6);
		Intent intent = click(cats, R.id.act_jiemeng_listview, 1);
		ConnectivityManager cm = (ConnectivityManager) cats.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after going offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		JieMengClassifyActivity entries = Robolectric.buildActivity(JieMengClassifyActivity.class, intent).setup().get();
		ListView lv = (ListView) entries.findViewById(R.id.act_jiemeng_listview);
		TestUtil.pullUp(lv);
		// Back online, the next pull must load the entries. This only works if the offline pull
		// ended instead of staying stuck.
		shadowOf(cm).setActiveNetworkInfo(online);
		TestUtil.pullUp(lv);
		waitRows(entries, 4);
	}

	/**
	 * Unlike TestUtil.waitRows, this waits for any rows and then asserts the exact count, so a
	 * load with the wrong number of rows fails.
	 */
	private static ListView waitRows(Activity a, int count) {
		final ListView lv = (ListView) a.findViewById(R.id.act_jiemeng_listview);
		TestUtil.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null until the first load arrives, so it is checked
				// before the count.
				return lv.getAdapter() != null && lv.getCount() > 0;
			}
		});
		assertEquals(count, lv.getCount());
		return lv;
	}
}
