package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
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
import com.zendetix.listfate.base.activity.CommunicationActivity;
import com.zendetix.listfate.base.activity.DirectMessageDetailActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** 求交往: the requests a user received, reached from 我 → 消息中心 → 求交往. */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** Another user's request straight to the API stand-in; token null sends none. */
	static JSONObject call(String token, String path, String... kv) {
		try {
			StringBuilder body = new StringBuilder(token == null ? "" : "FTE_ID=" + token);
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
			String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return new JSONObject(reply);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new user on the stand-in: {FTE_ID, user id}. */
	static String[] newUser(String nick) {
		JSONObject r = call(null, "user.php?act=register", "username", "o" + System.nanoTime() + "@test.cn",
				"nick_name", nick, "password", "secret1", "sex", "2", "bir_year", "1991", "bir_month", "03",
				"bir_day", "08");
		return new String[] { r.optString("FTE_ID"), r.optJSONObject("data").optString("user_id") };
	}

	/** A finger dragging over a pull view by dy pixels (down, moves, up): dy > 0 pulls down, dy < 0 up. */
	static void drag(View v, int dy) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The signed-in user opens 我, then 消息中心, then 求交往, as the app starts each. */
	private CommunicationActivity openRelations() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.ll_messagecenter).performClick();
		MeCenterMessage center = Robolectric.buildActivity(MeCenterMessage.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		center.findViewById(R.id.act_center_jiaowang).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		return Robolectric.buildActivity(CommunicationActivity.class, next).setup().get();
	}

	@Test
	public void requestsListedAndRowsOpenLetterOrPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String me = SharedHelper.getInstance(host).getString("userId");
		String[] anna = newUser("Anna");
		String[] bella = newUser("Bella");
		assertEquals("0", call(anna[0], "relations.php?act=add", "to_id", me).optString("result"));
		assertEquals("0", call(bella[0], "relations.php?act=add", "to_id", me).optString("result"));

		CommunicationActivity screen = openRelations();
		final ListView lv = (ListView) screen.findViewById(R.id.act_communication_listView);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getChildCount() == 2;
			}
		});
		assertEquals("Bella", ((TextView) lv.getChildAt(0).findViewById(R.id.item_communication_name)).getText());
		assertEquals("Anna", ((TextView) lv.getChildAt(1).findViewById(R.id.item_communication_name)).getText());
		String time = ((TextView) lv.getChildAt(1).findViewById(R.id.item_communication_time)).getText().toString();
		assertEquals(true, time.endsWith("  求交往"));

		lv.getChildAt(1).findViewById(R.id.item_communication_sixin).performClick();
		Intent letter = shadowOf(screen).getNextStartedActivity();
		assertEquals(DirectMessageDetailActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals(anna[1], letter.getStringExtra("to_id"));
		lv.getChildAt(0).findViewById(R.id.item_communication_header).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(bella[1], page.getStringExtra("user_id"));
	}
}
