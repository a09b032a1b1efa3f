/*
 * Drives four star screens that the test starts directly. StarJXActivity and StarPDActivity are
 * spinner forms whose submit must yield a CesuanResultActivity intent with the expected type,
 * title and serialized reading. StarPHActivity and StarYSActivity are started with title and type
 * extras, and their submit must yield a StarResultActivity holding the expected number of
 * articles. reading and articles each click btn_submit, check the started intent, then build the
 * target screen from that same intent, so the shown list can be compared with the data the intent
 * carries. Spinner choices are made before either helper is called, because the asserted text
 * depends on them.
 */
package com.zendetix.listfate.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.star.activity.StarJXActivity;
import com.zendetix.listfate.star.activity.StarPDActivity;
import com.zendetix.listfate.star.activity.StarPHActivity;
import com.zendetix.listfate.star.activity.StarResultActivity;
import com.zendetix.listfate.star.activity.StarYSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/**
 * The four star screens nothing in the app starts (its grids open web pages instead): started
 * directly, each sends its choice and opens its result.
 */
@RunWith(RobolectricTestRunner.class)
public class StarScreensTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void eachStarScreenOpensItsResult() {
		// 个人星盘解析: one section per planet, in the chosen sign.
		StarJXActivity jx = Robolectric.buildActivity(StarJXActivity.class).setup().get();
		// Positions 4 and 3 are the ones whose names the assertion below expects: index 4 appears
		// as 狮子座 and index 3 as 巨蟹座 in the reading text.
		select(jx, R.id.sp_taiyang, 4);
		select(jx, R.id.sp_yueliang, 3);
		String text = reading(jx, 401, "个人星盘解析");
		assertTrue(text, text.contains("太阳落在狮子座") && text.contains("月亮落在巨蟹座"));

		// 星座配对: the man's and the woman's signs.
		StarPDActivity pd = Robolectric.buildActivity(StarPDActivity.class).setup().get();
		// Index 0 must come out as 白羊座 and index 4 as 狮子座, the same index that gave 狮子座 on the JX
		// form.
		select(pd, R.id.sp_nanstar, 0);
		select(pd, R.id.sp_nvstar, 4);
		text = reading(pd, 405, "星座配对");
		assertTrue(text, text.contains("白羊座与狮子座的配对指数"));

		// 星座排行: the rankings list.
		Intent intent = new Intent(jx, StarPHActivity.class).putExtra("title", "星座排行").putExtra("type", 406);
		StarPHActivity ph = Robolectric.buildActivity(StarPHActivity.class, intent).setup().get();
		// Exactly four articles are expected, and the first title must end in 排行.
		ListView lv = articles(ph, "星座排行", 4);
		assertTrue(((XZYSResultInfo) lv.getItemAtPosition(0)).getTitle().endsWith("排行"));

		// 星座运势: the chosen sign's article of the given type.
		intent = new Intent(jx, StarYSActivity.class).putExtra("title", "星座年运势").putExtra("type", 403);
		StarYSActivity ys = Robolectric.buildActivity(StarYSActivity.class, intent).setup().get();
		// Index 2 must show up as 双子座 at the start of the article title.
		select(ys, R.id.sp_star, 2);
		lv = articles(ys, "星座年运势", 1);
		String title = ((XZYSResultInfo) lv.getItemAtPosition(0)).getTitle();
		assertTrue(title, title.startsWith("双子座") && title.endsWith("年运势"));
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
	}

	/** Submits and opens the result screen; returns all of its text. */
	private static String reading(Activity a, int type, String title) {
		Intent intent = TestUtil.click(a, R.id.btn_submit);
		// The intent checked here is the one the submit produced, and the same intent is handed to
		// buildActivity, so the result screen receives exactly what the form sent.
		assertEquals(CesuanResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type", 0));
		assertEquals(title, intent.getStringExtra("title"));
		CesuanResultInfo info = (CesuanResultInfo) intent.getSerializableExtra("CesuanResultInfo");
		CesuanResultActivity shown = Robolectric.buildActivity(CesuanResultActivity.class, intent).setup().get();
		// The list must have one row per LanMuInfo section of the serialized reading.
		assertEquals(info.getContent().size(), ((ListView) shown.findViewById(R.id.act_cesuanResult_listview)).getCount());
		// Sections are joined without separators so callers can search with contains; an empty
		// content list yields the empty string.
		String text = "";
		for (LanMuInfo l : info.getContent()) {
			text += l.getContent();
		}
		return text;
	}

	/** Submits and opens the article list; returns its list view. */
	private static ListView articles(Activity a, String title, int count) {
		Intent intent = TestUtil.click(a, R.id.btn_submit);
		assertEquals(StarResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		StarResultActivity list = Robolectric.buildActivity(StarResultActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.act_xzysResult_listView);
		// count is the exact number of rows, not a minimum.
		assertEquals(count, lv.getCount());
		return lv;
	}
}
