/*
 * Covers the 终生命盘 flow: a form that needs a name, then a chart screen. The form refuses an empty
 * name with a toast and starts nothing. A valid name starts MingPanResultActivity, which carries
 * the answer as a FateInfo extra. The test checks the chart against that FateInfo: twelve palace
 * views with ids 0 to 11 and a centre view with id 12. It also checks the three buttons under the
 * chart, each of which opens SMActivity for a detailed reading.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.signIn;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.form;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MingPanResultActivity;
import com.zendetix.listfate.base.activity.SMActivity;
import com.zendetix.listfate.base.entity.FateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** 命盘: 命运人生 → 终生命盘查询 (SMActivity type 301) → SMAPI.ashx → MingPanResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChartMingPanTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void chartFillsTwelvePalacesAndCentre() {
		SMActivity sm = form(7, 0);
		signIn(sm, "0");
		// This form shows a name field, and the cesuan button refuses to go on while it is empty.
		assertEquals(View.VISIBLE, sm.findViewById(R.id.name_layout).getVisibility());
		EditText name = (EditText) sm.findViewById(R.id.edit_name);
		name.setText("");
		sm.findViewById(R.id.bt_cesuan).performClick();
		assertEquals("请输入您的大名吧！", ShadowToast.getTextOfLatestToast());
		// peek is used so the check does not use up any started activity.
		assertNull(shadowOf(sm).peekNextStartedActivity());

		name.setText("李明");
		MingPanResultActivity chart = start(MingPanResultActivity.class, click(sm, R.id.bt_cesuan));
		// Idling lets the chart finish filling its palace views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		FateInfo fate = (FateInfo) chart.getIntent().getSerializableExtra("FateInfo");
		assertEquals("李明", fate.XingMing);
		assertEquals("女", fate.XingBie);
		assertTrue(fate.YangShengRi.contains("1990年5月12日"));
		RelativeLayout main = (RelativeLayout) chart.findViewById(R.id.main);
		// The chart has twelve palaces plus the centre, which makes 13 children.
		assertEquals(13, main.getChildCount());
		int lifePalaces = 0;
		for (int i = 0; i < 12; i++) {
			View palace = main.findViewById(i);
			FateInfo.GongInfo gong = fate.GongArray[i];
			// Palace i carries the i-th earthly branch in order, so i = 0 is 子 and i = 11 is 亥.
			assertEquals(String.valueOf("子丑寅卯辰巳午未申酉戌亥".charAt(i)), gong.DiZhi);
			assertEquals(gong.GongName, text(palace, R.id.gong_ming));
			assertEquals(gong.TianGan + gong.DiZhi, text(palace, R.id.tiangan_dizhi));
			assertEquals("【" + gong.ShiNianLin + "】", text(palace, R.id.ten_years));
			// Only palaces that hold stars show a first star, written as its name followed by its
			// suffix.
			if (gong.XingxiuArray.length > 0) {
				assertEquals(gong.XingxiuArray[0].MingZi + gong.XingxiuArray[0].HouZhui, text(palace, R.id.word_list1_row1_text1));
			}
			lifePalaces += "命宫".equals(gong.GongName) ? 1 : 0;
		}
		// Exactly one palace is the 命宫.
		assertEquals(1, lifePalaces);
		View centre = main.findViewById(12);
		assertEquals("姓名：李明", text(centre, R.id.name));
		assertEquals(chart.getString(R.string.mingzhu_string) + fate.MingZhu, text(centre, R.id.ming_zhu));
		// The centre's birth line joins the string resource, the birth date, the hour and "时".
		assertEquals(chart.getString(R.string.yangli_string) + fate.YangShengRi + fate.ShiCheng + "时", text(centre, R.id.yangli_shengri));
		assertTrue(text(chart, R.id.headerTitle).startsWith("你的紫微主星是:"));

		// The three detailed readings offered under the chart.
		int[] ids = { R.id.act_mingPan_love, R.id.act_mingPan_job, R.id.act_mingPan_answer };
		String[] offers = { "SMActivity 102 爱情命盘详批", "SMActivity 202 事业命盘详批", "SMActivity 304 紫微命盘详批" };
		// Each button's intent must describe SMActivity with the expected type and title. For
		// example, the love button gives 102 and 爱情命盘详批.
		for (int k = 0; k < 3; k++) {
			Intent next = click(chart, ids[k]);
			assertEquals(offers[k], opened(next) + " " + next.getStringExtra("title"));
		}
	}
}
