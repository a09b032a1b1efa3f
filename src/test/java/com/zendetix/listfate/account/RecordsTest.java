/*
 * Builds eleven orders for a new user through the server, opens the consumption records from the
 * member centre and pages through them. It then opens the newest order and the oldest one. Orders
 * are listed newest first with ten per page, so the reading bought last is row 0 and the first
 * master question is row 10. Each row's 查看 link leads to a screen that depends on the order type:
 * CesuanResultActivity for a reading and QinSuanDetailActivity for a question.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.QinSuanDetailActivity;
import com.zendetix.listfate.base.activity.RecordsOfConsumptionActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Consumption records (RecordsOfConsumptionActivity) from the member centre, and each order's detail. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@Before
	public void setUp() {
		TestUtil.reset();
	}

	/**
	 * Finds the records list and blocks until it has n rows.
	 */
	private static ListView waitRows(final RecordsOfConsumptionActivity page, final int n) {
		final ListView lv = (ListView) page.findViewById(R.id.act_record_listView);
		TestUtil.waitRows(lv, n);
		return lv;
	}

	/** Clicks the row's 查看 and returns the detail screen it opens. */
	private static Intent see(RecordsOfConsumptionActivity page, ListView lv, int position) {
		TestUtil.row(lv, position).findViewById(R.id.item_record_see).performClick();
		// TestUtil.next returns the intent the page started last, without launching it.
		return TestUtil.next(page);
	}

	@Test
	public void recordsPageByPageAndOpenEachOrder() {
		MeActivity me = SignedIn.me();
		SharedHelper sh = SharedHelper.getInstance(me);
		// The account gets a balance of 400 so the eleven paid orders below can be charged.
		TestServer.get().setBalance(sh.getString("username"), "400");
		// Eleven orders: ten questions to a master (亲算), then a reading bought for the profile's birth data.
		for (int i = 1; i <= 10; i++) {
			TestUtil.call(sh.getString("FTE_ID"), "product_pay.php?act=pro_telling", "sex", "1", "bir_year", "1990", "bir_month", "05",
					"bir_day", "12", "bir_time", "06", "calendar", "1", "is_leapmonth", "0", "question", "第" + i + "个问题");
		}
		// This reading is bought after the ten questions, so it is the newest order and comes
		// first in the list.
		TestUtil.call(sh.getString("FTE_ID"), "telling_pay.php?act=102");

		RecordsOfConsumptionActivity page = Robolectric.buildActivity(RecordsOfConsumptionActivity.class,
				TestUtil.click(me, R.id.ll_recordsofconsumption)).setup().get();
		ListView lv = waitRows(page, 10);
		// The list shows dates in UTC+8. Formatting today in that zone keeps the expectation right
		// even when the local date differs near midnight.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// Row numbers in the list start at 1, not 0.
		assertEquals("1", TestUtil.text(TestUtil.row(lv, 0), R.id.item_record_position));
		assertEquals("详解一生爱情", TestUtil.text(TestUtil.row(lv, 0), R.id.item_record_service));
		assertEquals(day.format(new Date()), TestUtil.text(TestUtil.row(lv, 0), R.id.item_record_time));
		TestUtil.pullUp(lv);
		waitRows(page, 11);
		// After the second page loads, row index 10 is shown as number 11 and is the oldest order,
		// a master question.
		assertEquals("11", TestUtil.text(TestUtil.row(lv, 10), R.id.item_record_position));
		assertEquals("大师亲算", TestUtil.text(TestUtil.row(lv, 10), R.id.item_record_service));
		TestUtil.pullUp(lv);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		Intent reading = see(page, lv, 0);
		assertEquals(CesuanResultActivity.class.getName(), reading.getComponent().getClassName());
		// The "from" extra tells the result screen it was opened from the records.
		assertEquals("xiaofei", reading.getStringExtra("from"));
		CesuanResultActivity result = Robolectric.buildActivity(CesuanResultActivity.class, reading).setup().get();
		assertEquals("性别：男", TestUtil.text(result, R.id.view_cesuan_sex));
		// The recorded price of the reading, 6, is shown on its result screen.
		assertEquals("消费价格：6", TestUtil.text(result, R.id.view_cesuan_price));
		assertTrue(((ListView) result.findViewById(R.id.act_cesuanResult_listview)).getAdapter().getCount() > 1);

		Intent master = see(page, lv, 10);
		assertEquals(QinSuanDetailActivity.class.getName(), master.getComponent().getClassName());
		QinSuanDetailActivity detail = Robolectric.buildActivity(QinSuanDetailActivity.class, master).setup().get();
		// Row 10 is the earliest question, so its detail shows the first question and the text
		// saying no reply has been given yet.
		assertEquals("问题：第1个问题", TestUtil.text(detail, R.id.act_qinsuan_detail_question));
		assertEquals("老师还未回复呢，请耐心等候！", TestUtil.text(detail, R.id.act_qinsuan_detail_answer));
	}
}
