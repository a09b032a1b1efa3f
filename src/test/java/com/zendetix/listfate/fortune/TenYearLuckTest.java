/*
 * Walks the 十年大运 flow from a filled-in SMActivity form to the list of luck periods and one
 * period's detail screen, with a signed-in balance that decides whether a purchase goes through.
 * periods builds the form, signs in with the given balance and starts the result screen from the
 * calculate button's intent. open taps a row's button and returns the started intent, and detail
 * starts that screen and waits on its price view. The first test buys a period at 6 from a balance
 * of 10 and checks that every full row extends its preview. The second checks the recharge prompt
 * and the login redirects.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.next;
import static com.zendetix.listfate.TestUtil.signIn;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.MORE;
import static com.zendetix.listfate.fortune.ReadingSupport.confirm;
import static com.zendetix.listfate.fortune.ReadingSupport.form;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.rows;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static com.zendetix.listfate.fortune.ReadingSupport.waitGone;
import static com.zendetix.listfate.fortune.ReadingSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.SMActivity;
import com.zendetix.listfate.base.activity.TenYearResultActivity;
import com.zendetix.listfate.base.activity.TenYearResultDetailActivity;
import com.zendetix.listfate.base.entity.TenYearInfo;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.z45ef.ga2c28cgff.R;

/** 十年大运: 命运人生 → 预测黄金大运 (SMActivity type 303) → TenYearResultActivity → TenYearResultDetailActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class TenYearLuckTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The periods of the filled-in form, signed in with that balance. */
	private static TenYearResultActivity periods(String balance) {
		SMActivity sm = form(7, 2);
		// Signing in happens before the calculate click, so the whole flow after it runs as this
		// user with this balance.
		signIn(sm, balance);
		return start(TenYearResultActivity.class, click(sm, R.id.bt_cesuan));
	}

	/** Taps the button of the period's row. */
	private static Intent open(TenYearResultActivity ten, int row) {
		((ListView) ten.findViewById(R.id.act_tenYear_listview)).getChildAt(row).findViewById(R.id.item_tenYear_btn).performClick();
		// Callers either start this intent or, when logged out, only inspect where it leads.
		return next(ten);
	}

	private static TenYearResultDetailActivity detail(TenYearResultActivity ten, int row) {
		TenYearResultDetailActivity d = start(TenYearResultDetailActivity.class, open(ten, row));
		// The detail is returned only after waitText on the price view returns, so callers read
		// that view afterwards.
		waitText(d, R.id.act_tenYear_price, "");
		return d;
	}

	@Test
	public void periodsPreviewAndFullReading() {
		TenYearResultActivity ten = periods("10");
		ListView lv = (ListView) ten.findViewById(R.id.act_tenYear_listview);
		// Eight periods are expected for this form's input.
		assertEquals(8, lv.getAdapter().getCount());
		List<String> names = rows(lv, R.id.item_tenYear_tv);
		// The current period's name arrives as the "name" extra; it must be the header, one of the
		// row names, and part of the description.
		String current = ten.getIntent().getStringExtra("name");
		assertEquals(current, text(ten, R.id.act_tenYear_name));
		assertTrue(names.contains(current));
		assertEquals("您正在走" + current + ",处于", text(ten, R.id.act_tenYear_description));

		TenYearResultDetailActivity d = detail(ten, 1);
		TenYearInfo period = (TenYearInfo) d.getIntent().getSerializableExtra("TenYearInfo");
		// Row 1 was tapped, so the serialized TenYearInfo must be the second row's period.
		assertEquals(names.get(1), period.getMingcheng());
		// Price 6 against a balance of 10: the confirm text states 6.0 and the stored money ends
		// at 10 - 6 = 4.
		assertEquals("幸福开运价：6元", text(d, R.id.act_tenYear_price));
		assertEquals(period.getMingcheng(), text(d, R.id.tenYearDetail_name));
		assertEquals(period.getGone(), text(d, R.id.tenYearDetail_tv3));
		ListView dl = (ListView) d.findViewById(R.id.act_tenYearDetail_listview);
		List<String> preview = rows(dl, R.id.item_cesuanResult_content);
		assertTrue(preview.size() > 1);
		d.findViewById(R.id.act_tenYear_submit).performClick();
		confirm("确定购买？您将消费：6.0元；购买后，可在会员中心-消费记录查看。");
		// The purchase counts as finished once act_cesuanResult_layout is gone; only then are the
		// rows read again.
		waitGone(d, R.id.act_cesuanResult_layout);
		List<String> whole = rows(dl, R.id.item_cesuanResult_content);
		// Buying keeps one row per section; each preview row ends with MORE, and without MORE it
		// must be a prefix of the matching full row.
		assertEquals(preview.size(), whole.size());
		for (int i = 0; i < whole.size(); i++) {
			assertTrue(preview.get(i).endsWith(MORE) && !whole.get(i).endsWith(MORE));
			assertTrue(whole.get(i).startsWith(preview.get(i).replace(MORE, "")));
		}
		assertEquals(period.getMingcheng(), text(d, R.id.tenYearDetail_name));
		assertEquals("4", SharedHelper.getInstance(d).getString("money"));
	}

	/** A short balance offers the recharge; logged out, a period and its purchase lead to login. */
	@Test
	public void shortBalanceAndLoginGates() {
		// A balance of 5 is below the price of 6 seen above, so the purchase confirmation becomes
		// the recharge prompt.
		TenYearResultActivity ten = periods("5");
		TenYearResultDetailActivity d = detail(ten, 0);
		d.findViewById(R.id.act_tenYear_submit).performClick();
		confirm("您的账户余额不足，需先充值才可以测算!");
		assertEquals("RechargeActivity 0", opened(next(d)));

		// With FTE_ID cleared the user counts as logged out, and both the period row and the
		// detail's submit must then lead to LoginActivity.
		SharedHelper.getInstance(ten).setString("FTE_ID", "");
		assertEquals("LoginActivity 0", opened(open(ten, 0)));
		assertEquals("LoginActivity 0", opened(click(d, R.id.act_tenYear_submit)));
	}
}
