package com.zendetix.listfate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DBMgr;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.photo.Bimp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import net.z45ef.ga2c28cgff.R;

/**
 * The tests' shared steps: waiting for the app's replies (FinalHttp delivers them on the main thread),
 * requests straight to the API stand-in, and steps on the views.
 */
public class TestUtil {

	/**
	 * Robolectric keeps static fields between tests of one class loader, so the singletons that hold
	 * the previous test's preferences and database are dropped before each test, and so are the
	 * splash's banner lists (banners left from an earlier test keep loading images into later ones)
	 * and the picked pictures.
	 */
	public static void reset() {
		DataMgr.list.clear();
		DataMgr.list2.clear();
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		try {
			clear(SharedHelper.class, "sp");
			clear(SharedHelper.class, "mStorageHelper");
			clear(DBMgr.class, "instance");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper for millis: long enough for a reply to come back, were a request made. */
	public static void idle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/**
	 * A request straight to the API stand-in (not through the app), as another phone or a test's setup
	 * would make it: path such as "user.php?act=qa", the token or null, then form fields key, value, ...
	 * Returns the whole reply.
	 */
	public static JSONObject call(String token, String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder(token == null ? "" : "FTE_ID=" + token);
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/app/appclient/" + path)
					.openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				reply.write(b);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new account on the API stand-in (not through the app) and returns its username. */
	public static String register(String nickName, String password) {
		String username = "u" + System.nanoTime() + "@test.cn";
		call(null, "user.php?act=register", "username", username, "nick_name", nickName, "password", password, "sex", "1",
				"calendar", "1", "is_leapmonth", "0", "bir_time", "06", "bir_year", "1990", "bir_month", "05", "bir_day", "12");
		return username;
	}

	/** The stand-in's login reply for these credentials (not through the app). */
	public static JSONObject login(String username, String password) {
		return call(null, "user.php?act=login", "username", username, "password", password);
	}

	/** Another user, registered and logged in on the stand-in only: {token, user_id}. */
	public static String[] user(String nick) {
		TestServer.get();
		JSONObject r = login(register(nick, "secret1"), "secret1");
		return new String[] { r.optString("FTE_ID"), r.optJSONObject("data").optString("user_id") };
	}

	/** Writes a post as token's user on the stand-in; returns its tid. */
	public static String post(String token, String text) {
		return call(token, "thread.php?act=add", "context", text, "imgs_content", "[]").optJSONObject("data")
				.optString("tid");
	}

	/** A new account, logged in through the app's own DataMgr.login; returns its username. */
	public static String signIn(Activity activity) {
		return signIn(activity, "0");
	}

	/** A new account holding balance on the stand-in, logged in through the app's DataMgr.login; returns its username. */
	public static String signIn(Activity activity, String balance) {
		String username = register("tester", "secret1");
		TestServer.get().setBalance(username, balance);
		DataMgr.getInstance(activity).login(username, "secret1", new Handler());
		final SharedHelper sh = SharedHelper.getInstance(activity);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sh.getString("FTE_ID").length() > 0;
			}
		});
		return username;
	}

	/** Waits for the activity to start another one and returns that Intent. */
	public static Intent next(final Activity a) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the view and returns the Intent of the screen it starts (waiting for a reply when it asks the server first). */
	public static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a);
	}

	/** Clicks the item at position of the list or grid and returns the Intent of the screen it starts. */
	public static Intent click(Activity a, int id, int position) {
		((AdapterView<?>) a.findViewById(id)).performItemClick(null, position, position);
		return next(a);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The on-screen view of the list's item at position (headers counted), scrolled into view. */
	public static View row(ListView lv, int position) {
		lv.setSelection(position);
		idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	public static void waitRows(final ListView lv, final int n) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getCount() == n;
			}
		});
	}

	/** Taps item position of a MyCenterDialog. */
	public static void pick(Dialog dialog, int position) {
		ListView lv = (ListView) dialog.findViewById(R.id.dialog_listView);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** A finger put on the view, moved dy pixels in steps, and lifted (dy > 0 pulls down, dy < 0 up). */
	public static void drag(View view, int dy) {
		idle();
		long t = SystemClock.uptimeMillis();
		int y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
		idle();
	}

	/** Scrolls the list to its end and pulls its PullToRefreshView further up, to load the next page. */
	public static void pullUp(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		drag((View) lv.getParent(), -600);
	}

	/** The first view of that class in the tree. */
	public static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Points the app's requests at a closed port, as if the connection were lost, until TestServer.get() points them back. */
	public static void cutOff() {
		try {
			java.net.ServerSocket closed = new java.net.ServerSocket(0);
			closed.close();
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the latest toast says text. */
	public static void waitToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
