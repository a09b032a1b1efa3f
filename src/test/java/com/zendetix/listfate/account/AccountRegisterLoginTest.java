/*
 * Tests registration, login, the automatic login when the home screen starts, and logout through
 * the app's screens. Each result is checked in the preferences and in the server's login reply.
 * Accounts persist on the server, which starts once per JVM, so every registration uses a
 * nanoTime-based address. Checks made locally raise their toast at once and are read directly.
 * Refusals from the server need waitToast, which idles until the reply. The static helpers at the
 * end (prefs, join, type, select, waitFinishing, waitToast, waitVisible) are also used by
 * AccountChangeTest.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.MainTabActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.info.activity.LoginActivity;
import com.zendetix.listfate.info.activity.RegistActivity;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Register, log in (and the silent login at start), log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterLoginTest {

	/**
	 * The application's SharedHelper, taken after reset so it is this test's instance.
	 */
	private SharedHelper sh;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
		sh = SharedHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerFromHomeStoresAccountAndLogsIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen's register button starts RegistActivity, and the test builds that screen
		// from the started intent.
		main.findViewById(R.id.btn_regist).performClick();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// A nanoTime address is never already registered, so the server accepts it.
		String email = "r" + System.nanoTime() + "@test.cn";
		fill(reg, "小明", email, "pw1234", "pw1234");
		((RadioButton) reg.findViewById(R.id.rb_female)).setChecked(true);
		((RadioButton) reg.findViewById(R.id.rb_yinli)).setChecked(true);
		// The leap-month spinner shows once the lunar calendar is checked.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.sp_leapmonth).getVisibility());
		int year = Constants.getYearDate().indexOf("1990");
		select(reg, R.id.edit_year, year);
		select(reg, R.id.edit_month, 4);
		select(reg, R.id.edit_day, 11);
		select(reg, R.id.sp_leapmonth, 1);
		select(reg, R.id.sp, 3);
		reg.findViewById(R.id.bt_submit).performClick();
		waitFinishing(reg);

		assertTrue(ShadowToast.showedToast("注册成功，会员中心可抽红包哦！"));
		assertFalse(sh.getString("FTE_ID").isEmpty());
		assertFalse(sh.getString("userId").isEmpty());
		assertEquals(email, sh.getString("username"));
		// A new account is stored with is_vip "0" and money "0".
		assertEquals("小明/0/0/2/0/1", prefs("userInfo_nicheng", "is_vip", "money", "userInfo_sex",
				"userInfo_bir_calendar", "userInfo_leapmonth"));
		assertEquals(year + "/4/11/3", prefs("userInfo_bir_year", "userInfo_bir_month", "userInfo_bir_day", "userInfo_bir_time"));
		// LOGIN_ACTION reached the home screen: its logged-in panel shows.
		waitVisible(main, R.id.main_layout2);
		// Once logged in, the home screen shows main_layout2 and hides main_layout1.
		assertEquals(View.GONE, main.findViewById(R.id.main_layout1).getVisibility());

		JSONObject data = TestUtil.login(email, "pw1234").getJSONObject("data");
		// Positions become values on the server: the year index becomes "1990", month 4 becomes
		// "05", day 11 becomes "12" and time 3 becomes "03".
		assertEquals("小明/2/0/1/1990/05/12/03", join(data, "nick_name", "sex", "calendar", "is_leapmonth", "bir_year",
				"bir_month", "bir_day", "bir_time"));
	}

	@Test
	public void registerChecksAndServerRefusal() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_regist).performClick();
		// The request intent is kept so that the register screen's result can be handed back to
		// the login screen later.
		Intent request = shadowOf(login).getNextStartedActivity();
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, request).setup().get();
		// Registered directly on the server, so the app's attempt with this address is refused
		// there.
		String taken = TestUtil.register("old", "secret1");
		// The local checks run in this order, and each one toasts without finishing the screen.
		submit(reg, "", "", "", "", "昵称不能为空");
		submit(reg, "小红", "", "", "", "邮箱不能为空");
		submit(reg, "小红", "abc", "", "", "请输入正确的邮箱");
		submit(reg, "小红", "x" + System.nanoTime() + "@test.cn", "pw", "", "密码不能为空");
		// A missing second password raises 密码不能为空, while a mismatch raises 请确认两次密码输入相同.
		submit(reg, "小红", "x" + System.nanoTime() + "@test.cn", "pw", "pq", "请确认两次密码输入相同");
		fill(reg, "小红", taken, "pw", "pw");
		reg.findViewById(R.id.bt_submit).performClick();
		// The server's refusal leaves the screen open and stores no token.
		waitToast("该邮箱已被注册");
		assertFalse(reg.isFinishing());
		assertEquals("", sh.getString("FTE_ID"));

		fill(reg, "小红", "n" + System.nanoTime() + "@test.cn", "pw", "pw");
		reg.findViewById(R.id.bt_submit).performClick();
		waitFinishing(reg);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Handing RESULT_OK back makes the login screen finish as well.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void dayListFollowsTheMonthLateInAMonth() {
		// Today falls on the 29th to 31st (a zone puts it there): February 2001 still has 28 days.
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved so the register screen's "today" falls on a 29th to 31st; the
		// finally block restores it for later tests.
		TimeZone.setDefault(lateInTheMonth());
		try {
			RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
			select(reg, R.id.edit_year, Constants.getYearDate().indexOf("2001"));
			select(reg, R.id.edit_month, 1);
			// For 2001 and month position 1, the day list holds 28 entries.
			assertEquals(28, ((Spinner) reg.findViewById(R.id.edit_day)).getCount());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A zone in which today is the 29th, 30th or 31st of a month (the nearest such day within a zone's reach). */
	private static TimeZone lateInTheMonth() {
		// Searches days around the current UTC time in the order 0, −1, +1, −2, +2 … up to ±24
		// days, and stops at the first day whose day of month is 29 or later.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = c.getTimeInMillis();
		for (int i = 0; i <= 48; i++) {
			// 0, -1, +1, -2, +2 … days
			int offset = (i % 2 == 0 ? i / 2 : -(i + 1) / 2) * 86400000;
			c.setTimeInMillis(now + offset);
			if (c.get(Calendar.DAY_OF_MONTH) >= 29) {
				// A zone with this raw offset puts the local date on the day that was found.
				return new SimpleTimeZone(offset, "late");
			}
		}
		// If no day in the searched range qualifies, the default zone is returned.
		return TimeZone.getDefault();
	}

	@Test
	public void loginStoresAccountAndSilentLoginAtStart() {
		// TestUtil.register stores a birth date of 1990-05-12 with bir_time "06".
		String username = TestUtil.register("星星", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// First run: both boxes start ticked.
		assertTrue(((CheckBox) login.findViewById(R.id.cb_password)).isChecked());
		// Both boxes are ticked on first run, so the password and automatic login are both kept.
		assertTrue(((CheckBox) login.findViewById(R.id.cb_login)).isChecked());
		type(login, R.id.et_username, username);
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.bt_submit).performClick();
		waitFinishing(login);

		assertTrue(ShadowToast.showedToast("登陆成功"));
		String token = sh.getString("FTE_ID");
		assertFalse(token.isEmpty());
		assertFalse(sh.getString("userId").isEmpty());
		assertEquals(username, sh.getString("username"));
		assertEquals("星星/0/0/1", prefs("userInfo_nicheng", "money", "is_vip", "userInfo_sex"));
		// The registered "05", "12" and "06" are stored as positions 4, 11 and 6.
		assertEquals(Constants.getYearDate().indexOf("1990") + "/4/11/6",
				prefs("userInfo_bir_year", "userInfo_bir_month", "userInfo_bir_day", "userInfo_bir_time"));
		assertEquals("secret1/yes/yes", prefs("password", "remember_password", "automatic_login"));
		waitVisible(main, R.id.main_layout2);

		// The login screen opens again with the remembered password.
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(username, ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.et_password)).getText().toString());

		// Next start: the home screen logs in silently (a new token).
		final String old = token;
		// A new home screen with automatic login set logs in on its own; a token that differs from
		// old shows that this login happened.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !old.equals(sh.getString("FTE_ID"));
			}
		});
		assertEquals(View.VISIBLE, next.findViewById(R.id.main_layout2).getVisibility());
	}

	@Test
	public void loginRefusalsAndUntickedBoxes() throws Exception {
		String username = TestUtil.register("月亮", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, username);
		type(login, R.id.et_password, "");
		login.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入账号，密码！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.bt_submit).performClick();
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", sh.getString("FTE_ID"));
		// No connection to the server: the progress dialog closes with 登录失败.
		TestUtil.cutOff();
		try {
			login.findViewById(R.id.bt_submit).performClick();
			waitToast("登录失败");
		} finally {
			TestServer.get();
		}
		// After the failed login, the progress dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((CheckBox) login.findViewById(R.id.cb_password)).setChecked(false);
		((CheckBox) login.findViewById(R.id.cb_login)).setChecked(false);
		type(login, R.id.et_password, "secret1");
		login.findViewById(R.id.bt_submit).performClick();
		waitFinishing(login);
		// The login succeeds, but the unticked boxes leave the password empty and both flags set
		// to "no".
		assertFalse(sh.getString("FTE_ID").isEmpty());
		assertEquals("/no/no", prefs("password", "remember_password", "automatic_login"));
	}

	@Test
	public void logoutClearsTokenAndShowsHomeLoggedOut() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestUtil.signIn(tabs);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout2).getVisibility());
		RadioButton me = (RadioButton) tabs.findViewById(R.id.tab_radio4);
		RadioButton home = (RadioButton) tabs.findViewById(R.id.tab_radio1);
		// Tapping "我" while logged in checks that tab.
		me.performClick();
		// The tab host cannot embed the tab screens here (DESIGN.md): the tab bar shows the switch.
		assertTrue(me.isChecked());
		MeActivity centre = Robolectric.buildActivity(MeActivity.class).setup().get();

		centre.findViewById(R.id.ll_exit).performClick();
		// Runs the work posted by logout before the checks below.
		ShadowLooper.idleMainLooper();
		assertEquals("", sh.getString("FTE_ID"));
		// Logout switches the tab bar back to home and shows the home screen's logged-out panel.
		assertTrue(home.isChecked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_layout2).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_layout3).getVisibility());
		// Logged out, "我" opens the login screen instead.
		me.performClick();
		// Logged out, the tap starts LoginActivity and home stays checked.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isChecked());
	}

	/** The stored values of these keys, joined by "/". */
	static String prefs(String... keys) {
		// The instance is fetched on each call, so it is always the one current after reset.
		SharedHelper sh = SharedHelper.getInstance(RuntimeEnvironment.getApplication());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			// For example, values "x" and "y" give "x/y"; an empty value leaves nothing between
			// the slashes, as in "/no/no".
			sb.append(i == 0 ? "" : "/").append(sh.getString(keys[i]));
		}
		return sb.toString();
	}

	/** The values of these keys of o, joined by "/". */
	static String join(JSONObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			// optString yields "" for a missing key, so absent fields show as empty segments.
			sb.append(i == 0 ? "" : "/").append(o.optString(keys[i]));
		}
		return sb.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a spinner item; idling lets the spinner's listener run (e.g. the day list follows the month). */
	static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Idling runs the selection listener, for example the day list rebuilding after the month
		// changes.
		ShadowLooper.idleMainLooper();
	}

	static void waitFinishing(final Activity a) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void waitToast(final String text) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses showedToast, which matches any toast shown so far, whereas
				// TestUtil.waitToast matches only the latest toast.
				return ShadowToast.showedToast(text);
			}
		});
	}

	static void waitVisible(final Activity a, final int id) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Fills the four fields only; callers submit the form themselves.
	 */
	private static void fill(Activity reg, String nick, String email, String pw, String pw2) {
		type(reg, R.id.et_nickName, nick);
		type(reg, R.id.et_username, email);
		type(reg, R.id.et_password, pw);
		type(reg, R.id.et_password2, pw2);
	}

	/**
	 * Asserts the toast right after the click, so this is used only for checks that toast without
	 * a request.
	 */
	private void submit(RegistActivity reg, String nick, String email, String pw, String pw2, String toast) {
		fill(reg, nick, email, pw, pw2);
		reg.findViewById(R.id.bt_submit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}
}
