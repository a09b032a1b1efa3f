package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.fortune.ReadingSupport.click;
import static com.zendetix.listfate.fortune.ReadingSupport.fromHome;
import static com.zendetix.listfate.fortune.ReadingSupport.signIn;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static com.zendetix.listfate.fortune.ReadingSupport.tap;
import static com.zendetix.listfate.fortune.ReadingSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.activity.MessageCenterActivity;
import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.info.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The category grids (PortalActivity) and 测算大全 (AllCeSuanActivity). */
@RunWith(RobolectricTestRunner.class)
public class PortalGridTest {

	private static final String WEB = "http://content.example/m/";
	private static final String CS = "http://cesuan.example/site/m/";

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** What a started Intent opens: the screen, then its url or its type. */
	private static String opened(Intent i) {
		String cls = i.getComponent().getClassName();
		cls = cls.substring(cls.lastIndexOf('.') + 1);
		return cls + " " + (i.hasExtra("url") ? i.getStringExtra("url") : String.valueOf(i.getIntExtra("type", 0)));
	}

	private static String[] cells(String cls, int... types) {
		String[] s = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			s[i] = (types[i] > 600 ? "XLCSResultActivity" : types[i] == 113 || types[i] == 212 || types[i] == 311
					? "QinsuanActivity" : types[i] >= 109 && types[i] <= 112 ? "SM1Activity" : cls) + " " + types[i];
		}
		return s;
	}

	/** The label the grid cell shows. */
	private static String label(GridView gv, int i) {
		return text(gv.getAdapter().getView(i, null, gv), R.id.tv);
	}

	@Test
	public void portalCellsOpenTheirScreens() {
		int[] homeCells = { 5, 6, 7, 3, 2 };
		String[][] expected = {
				cells("SMActivity", 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113),
				cells("SMActivity", 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212),
				cells("SMActivity", 301, 302, 303, 304, 305, 306, 308, 309, 310, 311),
				cells("", 601, 602, 603, 604, 605, 606, 607, 608),
				{ "WebActivity " + WEB + "gerenxingpan.html", null, null, null, "WebActivity " + WEB + "xingzuopeidui.html", null,
						"WebActivity " + WEB + "xingpanqinglv.html", "WebActivity " + WEB + "xingzuoshengxiaoxuexing.html",
						"WebActivity " + WEB + "xingzuoxiangjie.html", "WebActivity " + WEB + "xingzuoshengxiao.html",
						"WebActivity " + WEB + "xingzuoxuexing.html", "WebActivity " + WEB + "xingzuoaiqingmofa.html" } };
		for (int s = 0; s < homeCells.length; s++) {
			PortalActivity portal = start(PortalActivity.class, fromHome(homeCells[s]));
			GridView gv = (GridView) portal.findViewById(R.id.gv_one);
			assertEquals(expected[s].length, gv.getAdapter().getCount());
			for (int i = 0; i < expected[s].length; i++) {
				if (expected[s][i] != null) {
					Intent next = tap(portal, gv, i);
					assertEquals(expected[s][i], opened(next));
					assertEquals(label(gv, i), next.getStringExtra("title"));
				}
			}
		}
	}

	/** 星座 article cells load their list, then open it with their own type (星座排行 after another). */
	@Test
	public void articleCellsOpenTheirLists() {
		PortalActivity portal = start(PortalActivity.class, fromHome(2));
		GridView gv = (GridView) portal.findViewById(R.id.gv_one);
		int[] cells = { 1, 2, 3, 5 };
		int[] types = { 402, 403, 404, 406 };
		for (int k = 0; k < cells.length; k++) {
			((BaseApplication) portal.getApplication()).list = null;
			Intent list = tap(portal, gv, cells[k]);
			assertEquals("StarResultActivity " + types[k], opened(list));
			assertEquals(label(gv, cells[k]), list.getStringExtra("title"));
			assertFalse(((BaseApplication) portal.getApplication()).list.isEmpty());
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
		assertEquals(pages.length, gv.getAdapter().getCount());
		for (int i = 0; i < pages.length; i++) {
			// Each cell shows its own icon, ic_csdq1 ... ic_csdq37 in order.
			ImageView icon = (ImageView) gv.getAdapter().getView(i, null, gv).findViewById(R.id.iv);
			assertEquals("icon of " + label(gv, i), all.getResources().getIdentifier("ic_csdq" + (i + 1), "drawable",
					all.getPackageName()), shadowOf(icon.getDrawable()).getCreatedFromResId());
			Intent next = tap(all, gv, i);
			assertEquals(pages[i].contains(" ") ? pages[i] : "WebActivity " + CS + pages[i] + ".html", opened(next));
			assertEquals(label(gv, i), next.getStringExtra("title"));
		}
	}

	/** The ask icon of both grids leads to login first, then to the message centre. */
	@Test
	public void askIconNeedsLogin() {
		Activity portal = start(PortalActivity.class, fromHome(5));
		Activity all = start(AllCeSuanActivity.class, fromHome(4));
		int[] ids = { R.id.gv_answer, R.id.act_all_answer };
		Activity[] screens = { portal, all };
		for (int k = 0; k < 2; k++) {
			Intent login = click(screens[k], ids[k]);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("message", login.getStringExtra("action"));
		}
		signIn(portal, "0");
		for (int k = 0; k < 2; k++) {
			assertEquals(MessageCenterActivity.class.getName(), click(screens[k], ids[k]).getComponent().getClassName());
		}
	}
}
