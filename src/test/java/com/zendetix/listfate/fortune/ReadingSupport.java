/*
 * Shared steps of the reading tests (Home, Portal, Reading, TenYear, Chart, Qinsuan): screens started
 * from the Intent their caller built, input chosen in the views, and the rows a ListView shows.
 */
package com.zendetix.listfate.fortune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import net.z45ef.ga2c28cgff.R;

class ReadingSupport {

	/** A new account holding balance, logged in through the app's DataMgr.login; returns its username. */
	static String signIn(Activity a, String balance) {
		String user = TestUtil.register("tester", "secret1");
		TestServer.get().setBalance(user, balance);
		DataMgr.getInstance(a).login(user, "secret1", new Handler());
		final SharedHelper sh = SharedHelper.getInstance(a);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sh.getString("FTE_ID").length() > 0;
			}
		});
		return user;
	}

	/** Waits for the activity to start another one and returns that Intent. */
	static Intent next(final Activity a) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps a grid or list cell and returns the Intent it started (waiting for a reply if needed). */
	static Intent tap(Activity a, AdapterView<?> grid, int position) {
		grid.performItemClick(null, position, position);
		return next(a);
	}

	/** Clicks the view and returns the Intent it started. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The home tab, started as the tab host starts it, then a tap on its grid cell. */
	static Intent fromHome(int cell) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return tap(main, (AdapterView<?>) main.findViewById(R.id.act_main_gridView), cell);
	}

	/** Portal section of the home cell, then a tap on its cell. */
	static Intent fromPortal(int homeCell, int cell) {
		Activity portal = start(com.zendetix.listfate.base.activity.PortalActivity.class, fromHome(homeCell));
		return tap(portal, (AdapterView<?>) portal.findViewById(R.id.gv_one), cell);
	}

	/** Selects the spinner item with that text and lets its listeners run. */
	static void select(Spinner sp, String value) {
		for (int i = 0; i < sp.getCount(); i++) {
			if (value.equals(sp.getItemAtPosition(i))) {
				sp.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + value);
	}

	/** Birth date, chosen in the three spinners of the form (year, month, day ids). */
	static void birth(Activity a, int year, int month, int day, String y, String m, String d) {
		select((Spinner) a.findViewById(year), y);
		select((Spinner) a.findViewById(month), m);
		select((Spinner) a.findViewById(day), d);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of the rows the list shows (its child views), one per row, of the given view id. */
	static List<String> rows(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v != null) {
				l.add(((TextView) v).getText().toString());
			}
		}
		return l;
	}
}
