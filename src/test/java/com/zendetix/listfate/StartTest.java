/*
 * Tests for the app's launch flow under Robolectric, each starting the local API server through
 * TestServer.get() first. One test lets the splash's delayed hand-off fire and follows the started
 * intent into MainTabActivity to read its tab labels. The other starts the splash twice in one
 * process. It then opens the feed screen and waits until the banner's view group appears in the
 * list before counting its children.
 */
package com.zendetix.listfate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.MainTabActivity;
import com.zendetix.listfate.base.activity.StartActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.z45ef.ga2c28cgff.R;

/** The start: the splash, after its delay, opens the tab host with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTabBar() {
		// The server and the proxy settings must be in place before the splash runs, because the
		// splash's requests read those settings.
		TestServer.get();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Advances the main looper's clock by one second so the splash's delayed start runs; the
		// next two lines rely on that start having happened within this second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// The tab host is built from the intent the splash actually issued, so it receives
		// whatever extras the splash put on it.
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals("星测试", ((RadioButton) tabs.findViewById(R.id.tab_radio1)).getText().toString());
		assertEquals("我", ((RadioButton) tabs.findViewById(R.id.tab_radio4)).getText().toString());
		// All four labels are printed to the test log, but only the first and fourth are asserted.
		System.out.println("MainTabActivity shows its tab bar: " + ((RadioButton) tabs.findViewById(R.id.tab_radio1)).getText()
				+ " | " + ((RadioButton) tabs.findViewById(R.id.tab_radio2)).getText() + " | "
				+ ((RadioButton) tabs.findViewById(R.id.tab_radio3)).getText() + " | " + ((RadioButton) tabs.findViewById(R.id.tab_radio4)).getText());
	}

	/** Started again in the same process (left, then opened anew), the feed's banner holds its four ads once. */
	@Test
	public void secondStartKeepsOneSetOfBannerAds() {
		TestServer.get();
		// TestUtil.reset() is not called in this test, so static state filled by the first start
		// is still present when the second start runs.
		Robolectric.buildActivity(StartActivity.class).setup();
		Robolectric.buildActivity(StartActivity.class).setup();
		final View list = Robolectric.buildActivity(FriendCircleActivity.class).setup().get().findViewById(R.id.act_friend_listView);
		// Idles the main looper until the banner's group exists inside the list, which happens
		// only after the feed's replies arrive; the wait fails after ten seconds.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.viewGroup) != null;
			}
		});
		// Four children means the ads were added once; a second set added by the repeated start
		// would make the count eight.
		assertEquals(4, ((ViewGroup) list.findViewById(R.id.viewGroup)).getChildCount());
	}
}
