/*
 * Shared steps of the Feed/Post/Release/Zan/Letter tests: data made on the API stand-in by other
 * users (straight over HTTP, as another phone would), a finger drag on a PullToRefreshView, and a
 * pick in a MyCenterDialog.
 */
package com.zendetix.listfate.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import net.z45ef.ga2c28cgff.R;

class FeedHelp {

	/** Calls the stand-in as a logged-in client; kv are form fields. Returns the whole reply. */
	static JSONObject api(String token, String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder("FTE_ID=" + (token == null ? "" : token));
			for (int i = 0; i < kv.length; i += 2) {
				body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/app/appclient/" + path)
					.openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				bytes.write(b);
			}
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new user of another phone: returns {token, user_id}. */
	static String[] user(String nick) {
		JSONObject r = api(null, "user.php?act=register", "username", "o" + System.nanoTime() + "@test.cn",
				"password", "secret1", "nick_name", nick, "sex", "2", "calendar", "1", "is_leapmonth", "0",
				"bir_time", "06", "bir_year", "1991", "bir_month", "03", "bir_day", "30");
		return new String[] { r.optString("FTE_ID"), r.optJSONObject("data").optString("user_id") };
	}

	/** The token of a new login of username on the stand-in (password "secret1"). */
	static String token(String username) {
		return api(null, "user.php?act=login", "username", username, "password", "secret1").optString("FTE_ID");
	}

	/** Writes a post as token's user; returns its tid. */
	static String post(String token, String text) {
		return api(token, "thread.php?act=add", "context", text, "imgs_content", "[]").optJSONObject("data")
				.optString("tid");
	}

	/** A finger put on the view, moved dy pixels in steps, and lifted (dy > 0 pulls down). */
	static void drag(View view, int dy) {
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row and lays it out, so that a pull up reaches the footer. */
	static void toEnd(ListView lv) {
		rowView(lv, lv.getCount() - 1);
	}

	/** The on-screen view of the list's item at position (headers counted), scrolled into view. */
	static View rowView(ListView lv, int position) {
		lv.setSelection(position);
		idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Taps item position of a MyCenterDialog. */
	static void pick(Dialog dialog, int position) {
		ListView lv = (ListView) dialog.findViewById(R.id.dialog_listView);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}
}
