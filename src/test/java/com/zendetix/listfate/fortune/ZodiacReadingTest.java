/*
 * Opens two readings from the AllCeSuanActivity grid, the blood-type form at position 25 and the
 * mole form at position 3, picks a spinner option on each and follows the submit into
 * CesuanResultActivity. reading clicks the given submit view and checks the started intent's
 * class, type and title. It also requires need_pay "0" and a hidden act_cesuanResult_layout,
 * builds the result screen from that same intent and returns the joined section text.
 */
package com.zendetix.listfate.fortune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.entity.LanMuInfo;
import com.zendetix.listfate.zodiac.activity.ZhiActivity;
import com.zendetix.listfate.zodiac.activity.ZodiacActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The blood-type reading (ZodiacActivity, type 504) and the mole reading (ZhiActivity), from 测算大全. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacReadingTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void bloodTypeAndMoleChoicesShapeTheirReadings() {
		AllCeSuanActivity all = Robolectric.buildActivity(AllCeSuanActivity.class).setup().get();

		// Grid position 25 must start a screen of type 504, and that same intent then builds
		// ZodiacActivity.
		Intent intent = TestUtil.click(all, R.id.act_all_gv, 25);
		assertEquals(504, intent.getIntExtra("type", 0));
		ZodiacActivity blood = Robolectric.buildActivity(ZodiacActivity.class, intent).setup().get();
		Spinner sp = (Spinner) blood.findViewById(R.id.sp_sx);
		sp.setSelection(2);
		// Spinner index 2 must be AB型, and the reading text must quote the chosen type.
		assertEquals("AB型", sp.getSelectedItem());
		String text = reading(blood, blood.findViewById(R.id.btn_submit), 504, "血型性格");
		assertTrue(text, text.contains("您是AB型血"));

		intent = TestUtil.click(all, R.id.act_all_gv, 3);
		// Grid position 3 must give type 509.
		assertEquals(509, intent.getIntExtra("type", 0));
		ZhiActivity mole = Robolectric.buildActivity(ZhiActivity.class, intent).setup().get();
		sp = (Spinner) mole.findViewById(R.id.sp_hand);
		sp.setSelection(1);
		assertEquals("手背", sp.getSelectedItem());
		// The mole form has its own submit view, btn_submit_hand, which is why reading takes a
		// view rather than an id.
		text = reading(mole, mole.findViewById(R.id.btn_submit_hand), 509, "痣相占卜");
		// The chosen place 手背 appears inside 「」 in the reading.
		assertTrue(text, text.contains("「手背」"));
	}

	/** Sends the choice and opens the free result; returns all its text. */
	private static String reading(Activity a, View submit, int type, String title) {
		submit.performClick();
		Intent intent = TestUtil.next(a);
		assertEquals(CesuanResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type", 0));
		assertEquals(title, intent.getStringExtra("title"));
		CesuanResultInfo info = (CesuanResultInfo) intent.getSerializableExtra("CesuanResultInfo");
		// Both readings must arrive with need_pay "0"; any other value fails here before the
		// screen is built.
		assertEquals("0", info.getNeed_pay());
		CesuanResultActivity shown = Robolectric.buildActivity(CesuanResultActivity.class, intent).setup().get();
		assertEquals(View.GONE, shown.findViewById(R.id.act_cesuanResult_layout).getVisibility());
		assertEquals(info.getContent().size(), ((ListView) shown.findViewById(R.id.act_cesuanResult_listview)).getCount());
		// Sections are joined without separators, so a contains check may match across a section
		// boundary.
		String text = "";
		for (LanMuInfo l : info.getContent()) {
			text += l.getContent();
		}
		return text;
	}
}
