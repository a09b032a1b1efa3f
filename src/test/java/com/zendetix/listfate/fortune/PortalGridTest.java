/*
 * Robolectric tests of the category grids: PortalActivity and AllCeSuanActivity are started with
 * the Intent that a home cell tap returns. tapAll checks a grid against an array of expected
 * opened() strings, where null marks a skipped cell, and checks that every tapped cell passes its
 * shown label as the "title" extra. cells() builds such arrays from type codes. The last case
 * checks that the ask icon needs a login first and that one sign-in serves both screens.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.signIn;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.fromHome;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.PortalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The category grids (PortalActivity) and 测算大全 (AllCeSuanActivity). */
@RunWith(RobolectricTestRunner.class)
public class PortalGridTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The label the grid cell shows. */
	private static String label(GridView gv, int i) {
		// A fresh row view is built for position i with no recycled view, so the label comes from
		// the adapter's data rather than from what is on screen.
		return text(gv.getAdapter().getView(i, null, gv), R.id.tv);
	}

	/** Taps every cell that has an expected screen; each opens it with its own label as title. */
	private static void tapAll(Activity a, GridView gv, String[] expected) {
		// The expected array must cover the whole grid, null entries included, so a cell added or
		// removed fails here before any tap.
		assertEquals(expected.length, gv.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			if (expected[i] != null) {
				Intent next = click(a, gv.getId(), i);
				assertEquals(expected[i], opened(next));
				assertEquals(label(gv, i), next.getStringExtra("title"));
			}
		}
	}

	/** Section cells by type: the reading forms (SM, SM1 for two people), 亲算 and the quizzes. */
	private static String[] cells(int... types) {
		String[] s = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			int t = types[i];
			// The conditions are tried in order: above 600 gives the quiz list, then 113, 212 and
			// 311 give QinsuanActivity, then 109 to 112 give SM1Activity, and anything else gives
			// SMActivity. For example, 601 gives "XLCSResultActivity 601", 110 gives "SM1Activity
			// 110" and 600 gives "SMActivity 600".
			s[i] = (t > 600 ? "XLCSResultActivity " : t == 113 || t == 212 || t == 311 ? "QinsuanActivity "
					: t >= 109 && t <= 112 ? "SM1Activity " : "SMActivity ") + t;
		}
		return s;
	}

	@Test
	public void portalCellsOpenTheirScreens() {
		String w = "WebActivity http://content.example/m/";
		// homeCells[s] pairs with expected[s]. Per HomeGridTest, home cells 5, 6 and 7 open
		// PortalActivity types 1, 2 and 3, cell 3 opens type 6 and cell 2 opens type 7.
		int[] homeCells = { 5, 6, 7, 3, 2 };
		// The null entries of the last row, at positions 1, 2, 3 and 5, are the article cells that
		// articleCellsPassTheirType covers.
		String[][] expected = { cells(101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113),
				cells(201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212),
				cells(301, 302, 303, 304, 305, 306, 308, 309, 310, 311), cells(601, 602, 603, 604, 605, 606, 607, 608),
				{ w + "gerenxingpan.html", null, null, null, w + "xingzuopeidui.html", null, w + "xingpanqinglv.html",
						w + "xingzuoshengxiaoxuexing.html", w + "xingzuoxiangjie.html", w + "xingzuoshengxiao.html",
						w + "xingzuoxuexing.html", w + "xingzuoaiqingmofa.html" } };
		for (int s = 0; s < homeCells.length; s++) {
			PortalActivity portal = start(PortalActivity.class, fromHome(homeCells[s]));
			tapAll(portal, (GridView) portal.findViewById(R.id.gv_one), expected[s]);
		}
	}

	/** 星座 article cells open their list with their own type (星座排行 right after another one). */
	@Test
	public void articleCellsPassTheirType() {
		PortalActivity portal = start(PortalActivity.class, fromHome(2));
		int[] cells = { 1, 2, 3, 5 };
		// Types do not follow positions: cell 5 gives 406, while cell 4 opens a web page.
		int[] types = { 402, 403, 404, 406 };
		for (int k = 0; k < cells.length; k++) {
			assertEquals("StarResultActivity " + types[k], opened(click(portal, R.id.gv_one, cells[k])));
		}
	}

	@Test
	public void allCeSuanCellsOpenTheirPages() {
		AllCeSuanActivity all = start(AllCeSuanActivity.class, fromHome(4));
		GridView gv = (GridView) all.findViewById(R.id.act_all_gv);
		String[] pages = { "xingmingceshi", "xingmingwuge", "xingmingpeidui", "ZhiActivity 509", "wannianli", "huangdaojiri",
				"minsuyuncheng", "zaixianqiming", "shengxiaowenzhang", "zhugecezi", "shengrimima", "shengrihuayuyu",
				"zhiwensuanming", "yantiaojixiong", "taluoceshi", "cezisuanming", "jiajufengshui", "xuexingwenzhang",
				"chouqianzhanbu", "QQ", "StarResultActivity 501", "StarResultActivity 502", "shengxiaopeidui",
				"shengxiaoxuexing", "ZhouGonJieMengActivity 510", "ZodiacActivity 504", "xuexingpeidui", "shoujihao",
				"chepaihao", "wuxingxiangke", "wuxingquesha", "shengnanshengnv", "shenglijixiong", "jintian", "jishi",
				"jeiqi", "shouxiang" };
		for (int i = 0; i < pages.length; i++) {
			// Entries with a space are already full opened() strings; the others are page names
			// turned into WebActivity URLs ending in .html.
			pages[i] = pages[i].contains(" ") ? pages[i] : "WebActivity http://cesuan.example/site/m/" + pages[i] + ".html";
			// Each cell shows its own icon, ic_csdq1 ... ic_csdq37 in order.
			ImageView icon = (ImageView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.iv);
			// The drawable name comes from i + 1, so i = 0 checks ic_csdq1, and the cell label
			// serves as the failure message.
			assertEquals(label(gv, i), all.getResources().getIdentifier("ic_csdq" + (i + 1), "drawable", all.getPackageName()),
					shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// tapAll runs after the loop because the loop rewrites pages in place.
		tapAll(all, gv, pages);
	}

	/** The ask icon of both grids leads to login first (action "message"), then to the message centre. */
	@Test
	public void askIconNeedsLogin() {
		Activity[] screens = { start(PortalActivity.class, fromHome(5)), start(AllCeSuanActivity.class, fromHome(4)) };
		int[] ids = { R.id.gv_answer, R.id.act_all_answer };
		for (int k = 0; k < 2; k++) {
			Intent login = click(screens[k], ids[k]);
			// The replaceAll keeps only the class name and a space, dropping the type, and the
			// "action" extra is appended to give "LoginActivity message".
			assertEquals("LoginActivity message", opened(login).replaceAll(" .*", " ") + login.getStringExtra("action"));
		}
		// Both screens were built before this sign-in, so the loop below shows that a sign-in
		// through screens[0] also counts for the already open second screen.
		signIn(screens[0], "0");
		for (int k = 0; k < 2; k++) {
			assertEquals("MessageCenterActivity 0", opened(click(screens[k], ids[k])));
		}
	}
}
