package com.zendetix.listfate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DBMgr;
import com.zendetix.listfate.base.service.DataMgr;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Waits for the app's replies, which FinalHttp delivers on the main thread. */
public class TestUtil {

	/**
	 * Robolectric keeps static fields between tests of one class loader, so the singletons that hold
	 * the previous test's preferences and database are dropped before each test.
	 */
	public static void reset() {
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

	/** Registers a new account on the API stand-in (not through the app) and returns its username. */
	public static String register(String nickName, String password) {
		String username = "u" + System.nanoTime() + "@test.cn";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://api.service.example/app/appclient/user.php?act=register").openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&nick_name="
					+ URLEncoder.encode(nickName, "UTF-8") + "&password=" + password
					+ "&sex=1&calendar=1&is_leapmonth=0&bir_time=06&bir_year=1990&bir_month=05&bir_day=12")
					.getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			while (in.read() >= 0) {
			}
			in.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return username;
	}

	/** A new account, logged in through the app's own DataMgr.login; returns its username. */
	public static String signIn(Activity activity) {
		String username = register("tester", "secret1");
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
}
