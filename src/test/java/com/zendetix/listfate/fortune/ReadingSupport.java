/* Shared steps of the Home, Portal, Reading, TenYear, Chart and Qinsuan tests (a test helper, not a stand-in). */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.base.activity.SMActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import net.z45ef.ga2c28cgff.R;

class ReadingSupport {

	/** How the stand-in ends a section that is not bought yet. */
	static final String MORE = "……（购买后查看完整内容）";

	/** What a started Intent opens: the screen, then its url or else its type. */
	static String opened(Intent i) {
		return i.getComponent().getClassName().replaceAll(".*\\.", "") + " "
				+ (i.hasExtra("url") ? i.getStringExtra("url") : String.valueOf(i.getIntExtra("type", 0)));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The home tab, started as the tab host does, then a tap on its cell. */
	static Intent fromHome(int cell) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return click(main, R.id.act_main_gridView, cell);
	}

	static Intent fromPortal(int homeCell, int cell) {
		Activity portal = start(PortalActivity.class, fromHome(homeCell));
		return click(portal, R.id.gv_one, cell);
	}

	/** The one-person form of that cell, filled in: a woman born 1990-05-12 (solar), hour 午. */
	static SMActivity form(int homeCell, int cell) {
		SMActivity sm = start(SMActivity.class, fromPortal(homeCell, cell));
		((RadioButton) sm.findViewById(R.id.rb_female)).performClick();
		((RadioButton) sm.findViewById(R.id.rb_yangli)).performClick();
		birth(sm, R.id.edit_year, R.id.edit_month, R.id.edit_day, "1990", "05", "12");
		Spinner hour = (Spinner) sm.findViewById(R.id.sp);
		select(hour, (String) hour.getItemAtPosition(6));
		return sm;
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

	static void birth(Activity a, int year, int month, int day, String y, String m, String d) {
		select((Spinner) a.findViewById(year), y);
		select((Spinner) a.findViewById(month), m);
		select((Spinner) a.findViewById(day), d);
	}

	/** Waits until the view's text holds part (any text for ""). */
	static void waitText(final Activity a, final int id, final String part) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, id).length() > 0 && text(a, id).contains(part);
			}
		});
	}

	static void waitGone(final Activity a, final int id) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.GONE;
			}
		});
	}

	static Dialog dialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(text, text(d.getWindow().getDecorView(), R.id.myDialog_text));
		return d;
	}

	/** Answers 确定 (the right button) in the dialog that says that text. */
	static void confirm(String text) {
		dialog(text).findViewById(R.id.myDialog_negativeButton).performClick();
	}

	/** The texts of that view in the rows the list shows. */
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

	/** A new account born 1960-05-12 by the lunar calendar, not in a leap month, logged in through the app's DataMgr.login. */
	static void signInLunar(Activity a, String balance) {
		String username = "u" + System.nanoTime() + "@test.cn";
		TestUtil.call(null, "user.php?act=register", "username", username, "nick_name", "tester", "password", "secret1", "sex", "1",
				"calendar", "0", "is_leapmonth", "0", "bir_time", "06", "bir_year", "1960", "bir_month", "05", "bir_day", "12");
		TestServer.get().setBalance(username, balance);
		DataMgr.getInstance(a).login(username, "secret1", new Handler());
		final SharedHelper sh = SharedHelper.getInstance(a);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sh.getString("FTE_ID").length() > 0;
			}
		});
	}

	/** The form shows signInLunar's birthday: lunar, not 闰月, 1960-05-12. */
	static void restored(Activity a) {
		TestUtil.idle();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_yinli)).isChecked());
		assertEquals("非闰月", 0, ((Spinner) a.findViewById(R.id.sp_leapmonth)).getSelectedItemPosition());
		assertEquals("1960-05-12", ((Spinner) a.findViewById(R.id.edit_year)).getSelectedItem() + "-"
				+ ((Spinner) a.findViewById(R.id.edit_month)).getSelectedItem() + "-" + ((Spinner) a.findViewById(R.id.edit_day)).getSelectedItem());
	}
}
