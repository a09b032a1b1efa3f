/*
 * Robolectric tests of the wish wall, the make-a-wish and lamp screen opened from it, and the "my
 * wishes" list, each run against the test server. Each test seeds data with direct server calls
 * through TestUtil.call, then drives the activities and checks both the rows drawn and what the
 * server stores. openWall and openMine set the shared lv field that count, row and waitRows read,
 * so one of them must run first. openHeart stores heartIntent, which returnToWall hands back to
 * the wall, so returnToWall only works after openHeart.
 */
package com.zendetix.listfate.social;

import static com.zendetix.listfate.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.HeartActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MyQifudengActivity;
import com.zendetix.listfate.base.activity.SupplicationWallActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.info.activity.LoginActivity;
import com.zendetix.listfate.light.activity.LightActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** 祈愿墙 (the wall tab) and 点灯祈愿 (HeartActivity, opened from the wall). */
@RunWith(RobolectricTestRunner.class)
public class WishTest {

	/**
	 * The list under test, replaced by each call to openWall or openMine.
	 */
	private ListView lv;
	/**
	 * The intent of the last HeartActivity started for a result, passed back in returnToWall's
	 * receiveResult.
	 */
	private Intent heartIntent;

	@Before
	public void setUp() {
		// Runs before every test, in this order: TestUtil.reset, then TestServer.get.
		TestUtil.reset();
		TestServer.get();
	}

	/** The wall tab, started as the tab host would, once its first page is shown. */
	private SupplicationWallActivity openWall() {
		SupplicationWallActivity wall = Robolectric.buildActivity(SupplicationWallActivity.class).setup().get();
		lv = (ListView) wall.findViewById(R.id.act_supplication_listview);
		// Returns once the most recently shown dialog is no longer showing, so callers see the
		// list as it stands after that dialog closes.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return wall;
	}

	private void waitRows(final int n) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() >= n;
			}
		});
	}

	private int count() {
		// Header views are subtracted so that only wish rows count: an adapter with 11 items and
		// one header gives 10. With no adapter yet the result is 0, so waitRows can poll before
		// the first load ends.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** Row i of the wall as drawn (below any banner header). */
	static View row(ListView lv, int i) {
		// The row is built fresh from the adapter with no view to reuse, so it always reflects the
		// current data; earlier results go stale once the list reloads.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	@Test
	public void wallPagesRefreshesAndBlesses() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String[] eve = TestUtil.user("Eve");
		String[] finn = TestUtil.user("Finn");
		// nanoTime makes each text unique, so assertions match only this test's wishes even if the
		// server holds others.
		String tag = "wish " + System.nanoTime() + " #";
		// Eleven wishes are one more than the first page of 10, newest first, so row 0 is tag+"11"
		// and the next page holds only tag+"1".
		for (int i = 1; i <= 11; i++) {
			TestUtil.call(eve[0], "supplication.php?act=add", "type", "1", "context", tag + i, "address", "杭州");
		}
		SupplicationWallActivity wall = openWall();
		assertEquals(10, count());
		assertEquals(tag + "11", text(row(lv, 0), R.id.item_supplicationWall_content1));
		assertEquals("Eve", text(row(lv, 0), R.id.item_supplicationWall_name));
		// The stored address "杭州" is drawn as "在杭州祈愿".
		assertEquals("在杭州祈愿", text(row(lv, 0), R.id.item_supplicationWall_address));

		View pull = wall.findViewById(R.id.act_supplication_pull);
		TestUtil.pullUp(lv);
		waitRows(11);
		assertEquals(tag + "1", text(row(lv, 10), R.id.item_supplicationWall_content1));

		// The id comes from data.id of the add response. Finn blesses this wish before the
		// refresh, so it shows with one blessing already.
		String wish12 = TestUtil.call(eve[0], "supplication.php?act=add", "type", "1", "context", tag + "12")
				.optJSONObject("data").optString("id");
		TestUtil.call(finn[0], "supplication.php?act=zhufu", "sid", wish12, "to_id", eve[1]);
		// Scrolls to the top before dragging the pull view down 600; the refresh replaces the 11
		// loaded rows with a first page of 10, which the wait below detects.
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() == 10;
			}
		});
		View top = row(lv, 0);
		assertEquals(tag + "12", text(top, R.id.item_supplicationWall_content1));
		// With one blessing, iv1 is shown and iv2 hidden.
		assertEquals("1人祝福", text(top, R.id.item_supplicationWall_luckyText));
		assertEquals(View.VISIBLE, top.findViewById(R.id.item_supplicationWall_iv1).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.item_supplicationWall_iv2).getVisibility());

		// The signed-in user blesses the wish too. The wait polls a freshly built row 0 until the
		// count text reads "2人祝福".
		top.findViewById(R.id.item_supplicationWall_lucky).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(row(lv, 0), R.id.item_supplicationWall_luckyText).equals("2人祝福");
			}
		});
		// The earlier top view is stale after the reload, so row 0 is built again.
		top = row(lv, 0);
		assertEquals("已祝福", text(top, R.id.item_supplicationWall_lucky));
		assertEquals(false, top.findViewById(R.id.item_supplicationWall_lucky).isEnabled());
		assertEquals(View.VISIBLE, top.findViewById(R.id.item_supplicationWall_iv2).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.item_supplicationWall_iv3).getVisibility());
		// Reads the server's list with the token stored under FTE_ID: is_benediction is "1" for
		// this user and benediction_count is "2".
		JSONObject stored = TestUtil.call(SharedHelper.getInstance(wall).getString("FTE_ID"),
				"supplication.php?act=list").getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals(wish12, stored.getString("id"));
		assertEquals("1", stored.getString("is_benediction"));
		assertEquals("2", stored.getString("benediction_count"));
	}

	@Test
	public void makeWishAndLampFromWallNeedsLogin() {
		SupplicationWallActivity wall = openWall();
		// Signed out, the make-a-wish icon starts LoginActivity instead of HeartActivity.
		wall.findViewById(R.id.act_supplication_rightImg).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(wall).getNextStartedActivity().getComponent().getClassName());

		TestUtil.signIn(wall);
		String tag = "heart " + System.nanoTime();
		HeartActivity heart = openHeart(wall);
		((EditText) heart.findViewById(R.id.qiyuan_left_content)).setText(tag + " wish");
		((EditText) heart.findViewById(R.id.qiyuan_left_address)).setText("西湖");
		heart.findViewById(R.id.qiyuan_left_submit).performClick();
		// The wish text is drawn in content1, and the address "西湖" as "在西湖祈愿".
		View top = returnToWall(wall, heart, R.id.item_supplicationWall_content1, tag + " wish");
		assertEquals("在西湖祈愿", text(top, R.id.item_supplicationWall_address));
		assertEquals("tester", text(top, R.id.item_supplicationWall_name));

		heart = openHeart(wall);
		// Switches the pager to page 1, the lamp page, and shows the right-hand underline.
		heart.findViewById(R.id.act_heart_right).performClick();
		assertEquals(1, ((ViewPager) heart.findViewById(R.id.act_heart_viewPage)).getCurrentItem());
		assertEquals(View.VISIBLE, heart.findViewById(R.id.act_heart_rightLine).getVisibility());
		((EditText) heart.findViewById(R.id.qiyuan_right_content)).setText(tag + " lamp");
		// Submitting without choosing a lamp only shows "请选择一盏灯"; the activity stays open.
		heart.findViewById(R.id.view_qiyuan_rightSubmit).performClick();
		assertEquals("请选择一盏灯", ShadowToast.getTextOfLatestToast());
		ViewGroup lamps = (ViewGroup) heart.findViewById(R.id.view_viewPager);
		// Clicks position 1 on the page whose first item is LightActivity.imgs[0]; the finished
		// row later shows ic_light17 for this choice.
		for (int i = 0; i < lamps.getChildCount(); i++) {
			GridView page = (GridView) lamps.getChildAt(i);
			if (page.getAdapter().getItem(0).equals(LightActivity.imgs[0])) {
				page.performItemClick(null, 1, 1);
			}
		}
		((CheckBox) heart.findViewById(R.id.qiyuan_right_checkbox)).setChecked(true);
		heart.findViewById(R.id.view_qiyuan_rightSubmit).performClick();
		// A lamp wish puts its text in content2 and shows layout2.
		top = returnToWall(wall, heart, R.id.item_supplicationWall_content2, tag + " lamp");
		assertEquals(View.VISIBLE, top.findViewById(R.id.item_supplicationWall_layout2).getVisibility());
		assertEquals("匿名用户", text(top, R.id.item_supplicationWall_name));
		ImageView light = (ImageView) top.findViewById(R.id.item_supplicationWall_light);
		assertEquals(R.drawable.ic_light17, shadowOf(light.getDrawable()).getCreatedFromResId());
	}

	/** 我 (started as the tab host would) → 我的祈福, for the signed-in user. */
	private MyQifudengActivity openMine() {
		// Tapping 我的祈福 on 我 starts MyQifudengActivity; it is built from that started intent so it
		// gets the same extras.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.ll_myqifudeng).performClick();
		Intent next = shadowOf(me).getNextStartedActivity();
		MyQifudengActivity mine = Robolectric.buildActivity(MyQifudengActivity.class, next).setup().get();
		lv = (ListView) mine.findViewById(R.id.lv_myqifudeng);
		return mine;
	}

	@Test
	public void myWishesPageByPageAndDelete() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String token = SharedHelper.getInstance(host).getString("FTE_ID");
		String tag = "mine " + System.nanoTime() + " #";
		for (int i = 1; i <= 11; i++) {
			// Type 2 with light_id 9 makes lamp wishes, whose text is drawn in content2.
			TestUtil.call(token, "supplication.php?act=add", "type", "2", "light_id", "9", "context", tag + i);
		}
		// Another user's wish with the same tag is never listed: the pages hold only the 11 own
		// wishes, and the third pull finds nothing more.
		TestUtil.call(TestUtil.user("Gus")[0], "supplication.php?act=add", "type", "1", "context", tag + "other");

		MyQifudengActivity mine = openMine();
		waitRows(10);
		assertEquals("我的祈福", text(mine.getWindow().getDecorView(), R.id.view_top_titel_text));
		assertEquals(tag + "11", text(row(lv, 0), R.id.item_supplicationWall_content2));
		TestUtil.pullUp(lv);
		waitRows(11);
		assertEquals(tag + "1", text(row(lv, 10), R.id.item_supplicationWall_content2));
		TestUtil.pullUp(lv);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		lv.setSelection(0);
		// Idling the main looper lays out the list, so getChildAt(0) gives a real on-screen row
		// and its click listener, unlike row().
		shadowOf(Looper.getMainLooper()).idle();
		View delete = lv.getChildAt(0).findViewById(R.id.item_supplicationWall_top);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() == 10;
			}
		});
		// With tag+"11" deleted, tag+"10" becomes the top row.
		assertEquals(tag + "10", text(row(lv, 0), R.id.item_supplicationWall_content2));
		// Reads the list by user_id with no token, to check that the server no longer has the
		// deleted wish.
		assertEquals(false, TestUtil.call(null, "supplication.php?act=list", "user_id",
				SharedHelper.getInstance(host).getString("userId")).toString().contains(tag + "11"));
	}

	/** A 1x1 PNG, as Utility.bitmapToString would upload it. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	/** Its own pictures on each row, no bless button, and a failed delete says why. */
	@Test
	public void myWishesShowTheirPicturesNoBlessAndDeleteFailure() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String token = SharedHelper.getInstance(host).getString("FTE_ID");
		String two = TestUtil.call(token, "supplication.php?act=add", "type", "1", "context", "two pictures",
				"imgs_content", "[\"" + PNG + "\",\"" + PNG + "\"]").getJSONObject("data").getString("id");
		// Added after "two pictures", so it is drawn as row 0 and "two pictures" as row 1.
		String one = TestUtil.call(token, "supplication.php?act=add", "type", "1", "context", "one picture",
				"imgs_content", "[\"" + PNG + "\"]").getJSONObject("data").getString("id");

		openMine();
		waitRows(2);
		View top = row(lv, 0);
		View second = row(lv, 1);
		assertEquals("one picture", text(top, R.id.item_supplicationWall_content1));
		GridView grid = (GridView) second.findViewById(R.id.item_supplicationWall_gv);
		assertEquals(2, grid.getAdapter().getCount());
		// Picture URLs are built from the wish id and the picture's index: a wish with id 5 gives
		// upload/img/5_0.jpg and 5_1.jpg.
		assertEquals("http://api.service.example/upload/img/" + two + "_0.jpg", grid.getAdapter().getItem(0));
		assertEquals("http://api.service.example/upload/img/" + two + "_1.jpg", grid.getAdapter().getItem(1));
		// On the user's own list the bless button is hidden on every row.
		assertEquals(View.GONE, top.findViewById(R.id.item_supplicationWall_lucky).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.item_supplicationWall_lucky).getVisibility());

		// The wish is deleted on the server first, so tapping delete on its still-drawn row fails
		// with "祈愿不存在" and the list keeps both rows.
		TestUtil.call(token, "supplication.php?act=del", "id", one);
		top.findViewById(R.id.item_supplicationWall_top).performClick();
		TestUtil.waitToast("祈愿不存在");
		assertEquals(2, count());
	}

	/** The wall's "make a wish" icon, as a signed-in user taps it: HeartActivity for result 1. */
	private HeartActivity openHeart(SupplicationWallActivity wall) {
		wall.findViewById(R.id.act_supplication_rightImg).performClick();
		IntentForResult next = shadowOf(wall).getNextStartedActivityForResult();
		// The wall starts HeartActivity with request code 1.
		assertEquals(1, next.requestCode);
		heartIntent = next.intent;
		return Robolectric.buildActivity(HeartActivity.class, heartIntent).setup().get();
	}

	/** Waits for 祈愿成功, hands HeartActivity's result back to the wall, and waits for the top row. */
	private View returnToWall(SupplicationWallActivity wall, final HeartActivity heart, final int id, final String top) {
		// HeartActivity finishes after a successful submit; only then are the toast and RESULT_OK
		// checked.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heart.isFinishing();
			}
		});
		assertEquals("祈愿成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(heart).getResultCode());
		// The result is delivered with null data, which is enough for the wall to reload its list.
		shadowOf(wall).receiveResult(heartIntent, Activity.RESULT_OK, null);
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the list has rows and row 0's view id shows the submitted text.
				return count() > 0 && text(row(lv, 0), id).equals(top);
			}
		});
		return row(lv, 0);
	}
}
