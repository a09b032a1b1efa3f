/*
 * Creates one post and one wish with two pictures each through API calls, then finds each on its
 * screen's list and taps its second picture. rowWith waits until an adapter row shows the given
 * text. tap clicks a grid item, checks that ImagePagerActivity receives exactly the expected URL
 * list, and builds it. The test then checks that the pager opens at the tapped index, with the
 * expected URLs built from the id each add call returns plus _0.jpg and _1.jpg.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.ImagePagerActivity;
import com.zendetix.listfate.base.activity.SupplicationWallActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** A tap on a picture of a post (星广场) or a wish (祈愿墙) opens the image browser at that picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The row of the tab's list whose text view id shows text, once the list is loaded. */
	private View rowWith(final ListView lv, final int id, final String text) {
		// A one-element array lets the anonymous Callable hand the row back, since captured locals
		// must be final.
		final View[] found = new View[1];
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check keeps the loop from running before an adapter is set; each row is
				// inflated fresh through getView, not taken from the screen.
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
					View row = lv.getAdapter().getView(i, null, lv);
					// Rows lacking that view id are skipped.
					if (row.findViewById(id) != null && text.equals(TestUtil.text(row, id))) {
						found[0] = row;
						return true;
					}
				}
				return false;
			}
		});
		// found[0] holds the row that made call return true.
		return found[0];
	}

	/** Taps picture index of the row's grid in screen, and opens the browser it starts. */
	private ViewPager tap(Activity screen, View row, int gridId, int index, String... urls) {
		GridView grid = (GridView) row.findViewById(gridId);
		// A null view with position and id both equal to index stands for a tap on that picture.
		grid.performItemClick(null, index, index);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		// The URL list must match in order and count, and the pager must then hold one page per
		// URL.
		assertEquals(Arrays.asList(urls), intent.getStringArrayListExtra("image_urls"));
		ImagePagerActivity browser = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.viewpager);
		assertEquals(urls.length, pager.getAdapter().getCount());
		return pager;
	}

	@Test
	public void picturesOfPostAndWishOpenBrowser() throws Exception {
		String[] ivy = TestUtil.user("Ivy");
		// A JSON array naming the same image twice, so each item gets two pictures.
		String pictures = "[\"" + WishTest.PNG + "\",\"" + WishTest.PNG + "\"]";
		String post = "post " + System.nanoTime();
		// The returned tid, like the wish's id below, names the stored pictures, as the expected
		// URLs in tap show.
		String tid = TestUtil.call(ivy[0], "thread.php?act=add", "context", post, "imgs_content", pictures)
				.getJSONObject("data").getString("tid");
		String wish = "wish " + System.nanoTime();
		String sid = TestUtil.call(ivy[0], "supplication.php?act=add", "type", "1", "context", wish,
				"imgs_content", pictures).getJSONObject("data").getString("id");
		String base = "http://api.service.example/upload/img/";

		FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		View row = rowWith((ListView) feed.findViewById(R.id.act_friend_listView), R.id.item_friend_content, post);
		ViewPager pager = tap(feed, row, R.id.item_friend_gv, 1, base + tid + "_0.jpg", base + tid + "_1.jpg");
		// Index 1 was tapped, so the browser opens on its second page.
		assertEquals(1, pager.getCurrentItem());

		SupplicationWallActivity wall = Robolectric.buildActivity(SupplicationWallActivity.class).setup().get();
		row = rowWith((ListView) wall.findViewById(R.id.act_supplication_listview), R.id.item_supplicationWall_content1, wish);
		// The wish goes through the same check with its own grid id and its own id in the URLs.
		pager = tap(wall, row, R.id.item_supplicationWall_gv, 1, base + sid + "_0.jpg", base + sid + "_1.jpg");
		assertEquals(1, pager.getCurrentItem());
	}
}
