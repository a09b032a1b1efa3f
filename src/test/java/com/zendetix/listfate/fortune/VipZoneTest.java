/*
 * Covers the 蓝钻 zone end to end. becomeVip signs in on MainActivity with a balance of 100 and buys
 * the upgrade, while openZone taps MeActivity's 蓝钻 row and returns the started intent. The tests
 * fill in BlueSettingActivity, read the settings back after blanking the stored copy, and open
 * readings from BlueCeSuanActivity. The sh field is assigned inside becomeVip or in
 * nonVipIsKeptOut and read after that, so each test must assign it before touching SharedHelper
 * keys. Two saved people give a reading list of 11 entries and one person gives 7, and a
 * non-member gets only a toast.
 */
package com.zendetix.listfate.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.BlueCeSuanActivity;
import com.zendetix.listfate.base.activity.BlueSettingActivity;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DBMgr;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** The 蓝钻 zone: reached from MeActivity's row, set up once, then readings fetched and cached. */
@RunWith(RobolectricTestRunner.class)
public class VipZoneTest {

	/**
	 * Assigned during each test after sign-in and null until then, so no test may read it before
	 * becomeVip or the assignment in nonVipIsKeptOut.
	 */
	private SharedHelper sh;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void twoPeopleSavedReadBackAndReadingCached() {
		becomeVip();
		BlueSettingActivity set = Robolectric.buildActivity(BlueSettingActivity.class, openZone()).setup().get();
		// openZone's intent is the one building this screen, so this confirms that a first visit
		// lands on the settings screen rather than on the zone.
		assertEquals(BlueSettingActivity.class.getName(), set.getIntent().getComponent().getClassName());
		set.findViewById(R.id.rb_male).performClick();
		ReadingSupport.birth(set, R.id.edit_year, R.id.edit_month, R.id.edit_day, "1988", "03", "08");
		((Spinner) set.findViewById(R.id.sp)).setSelection(6);
		// rb_yinli1 with the dates below sets up the second person; the read-back later expects
		// sex "2" and calendar "0" for that person.
		set.findViewById(R.id.rb_yinli1).performClick();
		ReadingSupport.birth(set, R.id.edit_year1, R.id.edit_month1, R.id.edit_day1, "1992", "08", "20");
		// Submitting must show the 蓝钻设置完成 toast, start BlueCeSuanActivity and finish the settings
		// screen.
		set.findViewById(R.id.bt_submit).performClick();
		Intent next = TestUtil.next(set);
		assertEquals("蓝钻设置完成", ShadowToast.getTextOfLatestToast());
		assertEquals(BlueCeSuanActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());

		// Read back: the stored copy is dropped, the row fetches the settings from the server.
		sh.setString("vip_userInfo_bir_year", "");
		sh.setString("vip1_userInfo_bir_year", "");
		sh.setString("vip_is_other", "");
		next = openZone();
		assertEquals(BlueCeSuanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", sh.getString("vip_userInfo_sex"));
		// The three birth parts are joined with dashes, so the 1988, 03 and 08 typed earlier must
		// come back as 1988-03-08, leading zeros kept.
		assertEquals("1988-03-08", sh.getString("vip_userInfo_bir_year") + "-" + sh.getString("vip_userInfo_bir_month")
				+ "-" + sh.getString("vip_userInfo_bir_day"));
		// "yes" marks that a second person is saved; the one-person test expects "no".
		assertEquals("yes", sh.getString("vip_is_other"));
		assertEquals("2", sh.getString("vip1_userInfo_sex"));
		assertEquals("0", sh.getString("vip1_userInfo_bir_calendar"));
		assertEquals("1992", sh.getString("vip1_userInfo_bir_year"));

		// 八字合婚配对 (two people only) is fetched from the server ...
		BlueCeSuanActivity zone = Robolectric.buildActivity(BlueCeSuanActivity.class, next).setup().get();
		AdapterView<?> love = (AdapterView<?>) zone.findViewById(R.id.act_lanzuan_lahy_listView);
		// With two people the love list has 11 entries, entry 6 being 八字合婚配对; with one person it
		// has 7.
		assertEquals(11, love.getAdapter().getCount());
		assertEquals("八字合婚配对", love.getAdapter().getItem(6));
		// A null view with position and id 6 stands for a tap on that entry.
		love.performItemClick(null, 6, 6);
		Intent result = TestUtil.next(zone);
		assertEquals(CesuanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(110, result.getIntExtra("type", 0));
		assertTrue(result.getBooleanExtra("isBlue", false));
		CesuanResultInfo info = (CesuanResultInfo) result.getSerializableExtra("CesuanResultInfo");
		// The product code matches the type 110, and need_pay is "0" for this member's reading.
		assertEquals("110", info.getProduct_sn());
		assertEquals("0", info.getNeed_pay());
		String text = "";
		for (LanMuInfo l : info.getContent()) {
			text += l.getContent();
		}
		// The reading must mention both birth years, showing it was built for both saved people.
		assertTrue(text, text.contains("1988") && text.contains("1992"));
		CesuanResultActivity shown = Robolectric.buildActivity(CesuanResultActivity.class, result).setup().get();
		// The layout is hidden for this isBlue reading, and the list shows one row per section.
		assertEquals(View.GONE, shown.findViewById(R.id.act_cesuanResult_layout).getVisibility());
		assertEquals(info.getContent().size(), ((ListView) shown.findViewById(R.id.act_cesuanResult_listview)).getCount());

		// ... then shown again from the local cache: it opens at once, without a request.
		BlueCeSuanActivity again = Robolectric.buildActivity(BlueCeSuanActivity.class, next).setup().get();
		((AdapterView<?>) again.findViewById(R.id.act_lanzuan_lahy_listView)).performItemClick(null, 6, 6);
		// The next started activity is read directly instead of through TestUtil.next: the cached
		// reading must already be started when performItemClick returns.
		Intent cached = shadowOf(again).getNextStartedActivity();
		assertNotNull(cached);
		CesuanResultInfo info2 = (CesuanResultInfo) cached.getSerializableExtra("CesuanResultInfo");
		assertEquals(info.getContent().size(), info2.getContent().size());
		// Section 1 of both readings must carry the same text, so the cache returned what was
		// fetched.
		assertEquals(info.getContent().get(1).getContent(), info2.getContent().get(1).getContent());
		assertTrue(cached.getBooleanExtra("isBlue", false));
	}

	@Test
	public void onePersonSavedAndReadBack() {
		becomeVip();
		BlueSettingActivity set = Robolectric.buildActivity(BlueSettingActivity.class, openZone()).setup().get();
		((CheckBox) set.findViewById(R.id.act_lanzuan_set_other)).setChecked(true);
		// With act_lanzuan_set_other checked only one person is saved, and the second birth year
		// is stored as "0".
		set.findViewById(R.id.bt_submit).performClick();
		assertEquals(BlueCeSuanActivity.class.getName(), TestUtil.next(set).getComponent().getClassName());
		assertEquals("0", sh.getString("vip1_userInfo_bir_year"));

		// Only vip_is_other is blanked here; after the row's visit the second birth year reads
		// back empty rather than "0".
		sh.setString("vip_is_other", "");
		Intent next = openZone();
		assertEquals(BlueCeSuanActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("no", sh.getString("vip_is_other"));
		assertEquals("", sh.getString("vip1_userInfo_bir_year"));
		BlueCeSuanActivity zone = Robolectric.buildActivity(BlueCeSuanActivity.class, next).setup().get();
		// One person leaves seven entries, four fewer than the two-person list.
		assertEquals(7, ((AdapterView<?>) zone.findViewById(R.id.act_lanzuan_lahy_listView)).getAdapter().getCount());
	}

	/** The 蓝钻 setup restores the saved birthday: lunar, not 闰月, in 1960 (past its first 60 years). */
	@Test
	public void savedLunarBirthdayIsRestored() {
		// becomeVip(true) signs in through ReadingSupport.signInLunar, and ReadingSupport.restored
		// then checks the settings screen it opens.
		becomeVip(true);
		ReadingSupport.restored(Robolectric.buildActivity(BlueSettingActivity.class, openZone()).setup().get());
	}

	@Test
	public void nonVipIsKeptOut() {
		// Signed in below, but 蓝钻 is never bought in this test.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		TestUtil.signIn(me);
		sh = SharedHelper.getInstance(me);
		// A fresh MeActivity is built after sign-in so the row's visibility reflects the
		// signed-in, non-member state.
		me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals(View.GONE, me.findViewById(R.id.ll_lanzuan).getVisibility());
		// The row is hidden yet still clicked, to prove its handler answers non-members with a
		// toast and starts nothing.
		me.findViewById(R.id.ll_lanzuan).performClick();
		TestUtil.waitToast("您还不是蓝钻会员");
		assertNull(shadowOf(me).getNextStartedActivity());

		// The zone's readings are refused too, and nothing is cached.
		sh.setString("vip_userInfo_sex", "1");
		// A first person is stored before the zone is built, so the refusal below happens with
		// settings present.
		sh.setString("vip_userInfo_bir_year", "1990");
		BlueCeSuanActivity zone = Robolectric.buildActivity(BlueCeSuanActivity.class).setup().get();
		((AdapterView<?>) zone.findViewById(R.id.act_lanzuan_sycf_listView)).performItemClick(null, 0, 0);
		TestUtil.waitToast("您还不是蓝钻会员");
		assertNull(shadowOf(zone).getNextStartedActivity());
		// Nothing may be cached under "202" after the refusal.
		assertNull(DBMgr.getInstance(zone).getCesuanResult("202"));
	}

	/** A new user with money on the server buys 蓝钻 through MainActivity's upgrade button. */
	private void becomeVip() {
		becomeVip(false);
	}

	private void becomeVip(boolean lunar) {
		// This first MainActivity only hosts the sign-in; a second one is built afterwards so it
		// loads as the signed-in user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (lunar) {
			ReadingSupport.signInLunar(main, "100");
		} else {
			TestUtil.signIn(main, "100");
		}
		sh = SharedHelper.getInstance(main);
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The upgrade button is clicked only once the price label shows 98.
		TestUtil.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) m.findViewById(R.id.main_lanzuan_price)).getText().toString().contains("98");
			}
		});
		m.findViewById(R.id.bt_upgrade_blue).performClick();
		// Clicking the dialog's negative button is what leads on to is_vip becoming "1" in the
		// wait below.
		ShadowDialog.getLatestDialog().findViewById(R.id.myDialog_negativeButton).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(sh.getString("is_vip"));
			}
		});
		// The 100 signed in with, minus the 98 on the price label, leaves "2".
		assertEquals("2", sh.getString("money"));
	}

	/** MeActivity's 蓝钻 row; returns the screen it opens. */
	private Intent openZone() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Asserting the row is visible first makes any caller fail at once if the user is not a
		// member.
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_lanzuan).getVisibility());
		me.findViewById(R.id.ll_lanzuan).performClick();
		return TestUtil.next(me);
	}
}
