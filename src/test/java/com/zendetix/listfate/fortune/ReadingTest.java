/*
 * Robolectric tests of the paid readings. A form opened from PortalActivity type 1 is filled in by
 * ReadingSupport, and its button opens CesuanResultActivity, which shows free sections, cut
 * sections ending in MORE, and a pay bar. Buying through the bar's confirm dialog must fill every
 * section, hide the bar and lower SharedHelper's "money" by the price. The tall screen qualifier
 * keeps all sections laid out at once, because rows() reads only the list's child views. Other
 * cases cover login, a short balance, the VIP discount, the two-person forms and a saved lunar
 * birthday.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.next;
import static com.zendetix.listfate.TestUtil.signIn;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.MORE;
import static com.zendetix.listfate.fortune.ReadingSupport.birth;
import static com.zendetix.listfate.fortune.ReadingSupport.confirm;
import static com.zendetix.listfate.fortune.ReadingSupport.form;
import static com.zendetix.listfate.fortune.ReadingSupport.fromPortal;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.restored;
import static com.zendetix.listfate.fortune.ReadingSupport.rows;
import static com.zendetix.listfate.fortune.ReadingSupport.signInLunar;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static com.zendetix.listfate.fortune.ReadingSupport.waitGone;
import static com.zendetix.listfate.fortune.ReadingSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.SM1Activity;
import com.zendetix.listfate.base.activity.SMActivity;
import com.zendetix.listfate.base.entity.RecordInfo;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.z45ef.ga2c28cgff.R;

/**
 * Readings of one person (恋爱婚姻 → 详解一生爱情, SMActivity type 102) and of two (幸福爱情秘籍 and
 * 八字合婚配对, SM1Activity) → CesuanResultActivity. A tall screen shows every section at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ReadingTest {

	/**
	 * This is the exact confirm text for the 6.0 price; vipPaysDiscountedPrice expects its own
	 * text with 4.8.
	 */
	private static final String BUY = "确定购买？您将消费：6.0元；购买后，可在会员中心-消费记录查看。";

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	private static List<String> sections(Activity result) {
		return rows((ListView) result.findViewById(R.id.act_cesuanResult_listview), R.id.item_cesuanResult_content);
	}

	@Test
	public void readingShowsFreePartThenWholeAfterPaying() {
		// Portal cell 1 carries type 102, which opens a one-person SMActivity form.
		SMActivity sm = form(5, 1);
		signIn(sm, "20");
		// When signed in, the button returns the Intent for the result screen directly.
		CesuanResultActivity result = start(CesuanResultActivity.class, click(sm, R.id.bt_cesuan));
		assertEquals("详解一生爱情", result.getIntent().getStringExtra("title"));
		List<String> free = sections(result);
		assertTrue(free.get(0).contains("1990年5月12日") && free.get(0).contains("女士"));
		// Section 1 is free in full while section 2 is cut, so the test covers both kinds of row.
		assertFalse(free.get(1).endsWith(MORE));
		assertTrue(free.get(2).endsWith(MORE));
		assertEquals("幸福开运价：6元", text(result, R.id.act_cesuan_price));
		// The list must be told of the bought content (here removing the bar also resizes it).
		final boolean[] told = { false };
		ListView lv = (ListView) result.findViewById(R.id.act_cesuanResult_listview);
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm(BUY);
		waitGone(result, R.id.act_cesuanResult_layout);
		assertTrue(told[0]);
		List<String> whole = sections(result);
		assertEquals(free.size(), whole.size());
		for (int i = 0; i < whole.size(); i++) {
			// Each whole section must begin with its free text minus the MORE marker, and each
			// row's pay view must be gone.
			assertTrue(whole.get(i).startsWith(free.get(i).replace(MORE, "")) && !whole.get(i).endsWith(MORE));
			assertEquals(View.GONE, lv.getChildAt(i).findViewById(R.id.item_cesuanResult_pay).getVisibility());
		}
		// 20 − 6 leaves "14".
		assertEquals("14", SharedHelper.getInstance(result).getString("money"));
	}

	/** Without login the button leads to login (action "cesuan"); a successful login retries the reading. */
	@Test
	public void readingNeedsLoginAndRetriesAfterIt() {
		SMActivity sm = form(5, 1);
		sm.findViewById(R.id.bt_cesuan).performClick();
		Intent login = next(sm);
		// The type extra is absent or 0, so opened() gives "LoginActivity 0", to which the
		// "action" extra is appended.
		assertEquals("LoginActivity 0 cesuan", opened(login) + " " + login.getStringExtra("action"));
		signIn(sm, "0");
		// The sign-in happens before the login screen's result is delivered, so the retry after
		// RESULT_OK finds a logged-in user and starts the reading of type 102.
		shadowOf(sm).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("CesuanResultActivity 102", opened(next(sm)));
	}

	/** A short balance offers the recharge. */
	@Test
	public void shortBalanceLeadsToRecharge() {
		SMActivity sm = form(5, 1);
		signIn(sm, "5");
		CesuanResultActivity result = start(CesuanResultActivity.class, click(sm, R.id.bt_cesuan));
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm("您的账户余额不足，需先充值才可以测算!");
		assertEquals("RechargeActivity 0", opened(next(result)));
		// A balance of 5 is short of 6, and the pay bar stays visible because nothing was bought.
		assertEquals(View.VISIBLE, result.findViewById(R.id.act_cesuanResult_layout).getVisibility());
	}

	/** A VIP (bought on the home tab) sees the discount and pays price × 8 / 10, which a balance of 5 covers. */
	@Test
	public void vipPaysDiscountedPrice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A balance of 103 covers the VIP price of 98 and leaves 5, which is less than the full
		// price of 6 but more than the discounted one.
		signIn(main, "103");
		waitText(main, R.id.main_lanzuan_price, "98");
		main.findViewById(R.id.bt_upgrade_blue).performClick();
		confirm("您将消费98元！");
		waitText(main, R.id.lanzuan_time, "会员有效期");
		// The form is built after the VIP purchase, so the result screen shows the discount.
		CesuanResultActivity result = start(CesuanResultActivity.class, click(form(5, 1), R.id.bt_cesuan));
		assertEquals("幸福开运价：6元，蓝钻会员可享8.0折优惠", text(result, R.id.act_cesuan_price));
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		// 6 × 8 / 10 = 4.8, and 5 − 4.8 leaves the "0.2" asserted below.
		confirm("确定购买？您将消费：4.8元；购买后，可在会员中心-消费记录查看。");
		waitGone(result, R.id.act_cesuanResult_layout);
		assertEquals("0.2", SharedHelper.getInstance(result).getString("money"));
	}

	/** The two-person form of the cell, filled in: he was born 1990-05-12, she 1992-08-20 (both solar). */
	private static CesuanResultActivity twoPersons(int cell, String balance) {
		SM1Activity sm1 = start(SM1Activity.class, fromPortal(5, cell));
		signIn(sm1, balance);
		((RadioButton) sm1.findViewById(R.id.rb_male)).performClick();
		// Choosing male for the first person has already set the second to female; the test relies
		// on that instead of clicking rb_female1.
		assertTrue(((RadioButton) sm1.findViewById(R.id.rb_female1)).isChecked());
		((RadioButton) sm1.findViewById(R.id.rb_yangli)).performClick();
		((RadioButton) sm1.findViewById(R.id.rb_yangli1)).performClick();
		birth(sm1, R.id.edit_year, R.id.edit_month, R.id.edit_day, "1990", "05", "12");
		birth(sm1, R.id.edit_year1, R.id.edit_month1, R.id.edit_day1, "1992", "08", "20");
		return start(CesuanResultActivity.class, click(sm1, R.id.bt_cesuan));
	}

	@Test
	public void twoPersonReadingDescribesBoth() {
		// Cell 8 of portal type 1 carries type 109; a balance of 0 is enough because nothing is
		// bought.
		CesuanResultActivity result = twoPersons(8, "0");
		assertEquals(109, result.getIntent().getIntExtra("type", 0));
		// The RecordInfo passed on holds the first person's sex, 男 after choosing male.
		assertEquals("男", ((RecordInfo) result.getIntent().getSerializableExtra("RecordInfo")).getSex());
		List<String> rows = sections(result);
		assertTrue(rows.get(0).contains("1990年5月12日") && rows.get(0).contains("1992年8月20日"));
		assertTrue(rows.get(1).contains("契合度"));
		// The last section is still cut, since nothing was bought.
		assertTrue(rows.get(rows.size() - 1).endsWith(MORE));
	}

	/** 八字合婚配对 goes through product_free.php and is bought through product_pay.php. */
	@Test
	public void marriageMatchIsBoughtWhole() {
		// Cell 9 carries type 110; a balance of 6 pays the 6.0 price exactly and leaves "0".
		CesuanResultActivity result = twoPersons(9, "6");
		assertEquals(110, result.getIntent().getIntExtra("type", 0));
		assertTrue(sections(result).get(1).contains("契合度"));
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm(BUY);
		waitGone(result, R.id.act_cesuanResult_layout);
		for (String row : sections(result)) {
			assertFalse(row.endsWith(MORE));
		}
		assertEquals("0", SharedHelper.getInstance(result).getString("money"));
	}

	/** The saved birthday of a lunar date that is not 闰月 is restored as such on the one- and two-person forms. */
	@Test
	public void savedLunarBirthdayIsRestored() {
		// signInLunar logs in an account whose saved birthday is 1960-05-12 lunar, not a leap
		// month, and each form opened afterwards must show it.
		signInLunar(Robolectric.buildActivity(MainActivity.class).setup().get(), "0");
		restored(start(SMActivity.class, fromPortal(5, 1)));
		restored(start(SM1Activity.class, fromPortal(5, 8)));
	}
}
