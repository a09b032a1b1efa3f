package com.zendetix.listfate.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared setup of the profile, message, records, recharge, lottery and notice tests. */
class StandIn {

	/** A new user signed in through the app, on the member centre tab (started as the tab host would). */
	static MeActivity me() {
		TestServer.get();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// signIn waits for a stored token: drop an earlier user's.
		SharedHelper.getInstance(a).setString("FTE_ID", "");
		TestUtil.signIn(a);
		return Robolectric.buildActivity(MeActivity.class).setup().get();
	}

	/** Clicks the view and returns the Intent the screen started. */
	static Intent open(Activity from, int id) {
		from.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's row at position, scrolled into view. */
	static View row(ListView lv, int position) {
		lv.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end and pulls it further up, as a finger would, to load the next page. */
	static void pullUp(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = (View) lv.getParent();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 700 - 60 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A request of another party (or a test's setup) straight to the stand-in: "user.php?act=qa", token or null, key, value, ... */
	static JSONObject post(String path, String token, String... kv) {
		try {
			StringBuilder body = new StringBuilder(token == null ? "" : "FTE_ID=" + token);
			for (int i = 0; i < kv.length; i += 2) {
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/app/appclient/" + path).openConnection();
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

	/** Another user, registered and logged in on the stand-in only: {token, user_id}. */
	static String[] other(String nick) {
		TestServer.get();
		JSONObject jo = post("user.php?act=login", null, "username", TestUtil.register(nick, "secret1"), "password", "secret1");
		return new String[] { jo.optString("FTE_ID"), jo.optJSONObject("data").optString("user_id") };
	}
}
