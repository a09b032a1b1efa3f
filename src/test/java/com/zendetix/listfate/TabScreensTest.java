/*
 * Opens each of the four tab screens against the local API server and checks that none of them
 * finishes itself on start. The home screen's price label is polled until it contains "98", which
 * shows its server reply has arrived. The feed and wall screens get half a second of looper
 * idling. The profile screen is built only after a new account is signed in through the app.
 */
package com.zendetix.listfate;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.SupplicationWallActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The four tab screens open against the API stand-in, as the tab host would start them. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

	@Before
	public void setUp() {
		// Reset comes first so that this test does not reuse the previous test's preferences or
		// database singletons.
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void eachTabScreenOpensAndLoads() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label contains "98" only once the server's reply has been applied, so this
				// condition is the test's signal that loading finished.
				return ((TextView) main.findViewById(R.id.main_lanzuan_price)).getText().toString().contains("98");
			}
		});
		assertFalse(main.isFinishing());

		Activity feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		Activity wall = Robolectric.buildActivity(SupplicationWallActivity.class).setup().get();
		// Half a second of idling gives both screens' requests time to return before the
		// isFinishing checks run.
		TestUtil.idle(500);
		assertFalse(feed.isFinishing());
		assertFalse(wall.isFinishing());

		// Signs in through DataMgr.login and waits until a token is stored in SharedHelper, so
		// MeActivity starts as a logged-in screen.
		TestUtil.signIn(main);
		final MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		TestUtil.idle(500);
		assertFalse(me.isFinishing());
	}
}
