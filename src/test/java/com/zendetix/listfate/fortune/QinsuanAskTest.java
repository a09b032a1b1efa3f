/*
 * Robolectric tests of the QinsuanActivity question form, reached from home cell 5 and portal cell
 * 12. form() waits for the server's price, then fills in the sex, calendar, birthday and question.
 * The paid case signs in, confirms the charge, follows the success dialog to the consumption
 * records and opens the first record through record(). The other cases check the order of refusals
 * and how a form whose product query failed behaves.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.next;
import static com.zendetix.listfate.TestUtil.signIn;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.birth;
import static com.zendetix.listfate.fortune.ReadingSupport.confirm;
import static com.zendetix.listfate.fortune.ReadingSupport.dialog;
import static com.zendetix.listfate.fortune.ReadingSupport.fromPortal;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static com.zendetix.listfate.fortune.ReadingSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.QinSuanDetailActivity;
import com.zendetix.listfate.base.activity.QinsuanActivity;
import com.zendetix.listfate.base.activity.RecordsOfConsumptionActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** 亲算: 恋爱婚姻 → 爱情大师解惑 (QinsuanActivity type 113), then its record (QinSuanDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class QinsuanAskTest {

	/**
	 * The question is 8 characters long, so the counter reads "8/500".
	 */
	private static final String QUESTION = "明年适合结婚吗？";

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The form with its price from the server, filled in: a man born 1988-11-03 (lunar) and the question. */
	private static QinsuanActivity form(String question) {
		// Portal cell 12 of PortalActivity type 1 carries type 113, which PortalGridTest's cells()
		// maps to QinsuanActivity.
		QinsuanActivity q = start(QinsuanActivity.class, fromPortal(5, 12));
		// The price appears only once the product query returns, so it is awaited before being
		// read.
		waitText(q, R.id.act_qinsuan_price, "");
		assertEquals("幸福开运价：30", text(q, R.id.act_qinsuan_price));
		((RadioButton) q.findViewById(R.id.rb_male)).performClick();
		((RadioButton) q.findViewById(R.id.rb_yinli)).performClick();
		birth(q, R.id.edit_year, R.id.edit_month, R.id.edit_day, "1988", "11", "03");
		((EditText) q.findViewById(R.id.act_qinsuan_content)).setText(question);
		return q;
	}

	/** The first record of the consumption records, opened as the app opens it. */
	private static QinSuanDetailActivity record(Intent records) {
		RecordsOfConsumptionActivity list = start(RecordsOfConsumptionActivity.class, records);
		final ListView lv = (ListView) list.findViewById(R.id.act_record_listView);
		// The rows come from the server, so the first child is awaited before its see button is
		// tapped.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getChildCount() > 0;
			}
		});
		lv.getChildAt(0).findViewById(R.id.item_record_see).performClick();
		// Each call builds a new list and detail screen from the same records Intent, which is how
		// a later look at the record picks up an answer given afterwards.
		return start(QinSuanDetailActivity.class, next(list));
	}

	@Test
	public void questionPaidAndItsRecordShown() {
		QinsuanActivity q = form(QUESTION);
		assertEquals(QUESTION.length() + "/500", text(q, R.id.act_qinsuan_text));
		// signIn returns the account name that answerOrder needs later; a balance of 50 covers the
		// price of 30.
		String user = signIn(q, "50");
		q.findViewById(R.id.bt_cesuan).performClick();
		confirm("您将消费30.0元");
		// The one-button result dialog replaces the confirm dialog only after the order request
		// returns, so the wait looks for that button on the latest dialog.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.myDialog_one_button) != null;
			}
		});
		dialog("提交成功！5个工作日内回复哦！\r\n请到会员中心的消费记录查看老师回复！").findViewById(R.id.myDialog_one_button).performClick();
		// 50 − 30 leaves "20" in SharedHelper's "money".
		assertEquals("20", SharedHelper.getInstance(q).getString("money"));
		Intent records = next(q);

		QinSuanDetailActivity detail = record(records);
		assertEquals("问题：" + QUESTION, text(detail, R.id.act_qinsuan_detail_question));
		assertEquals("生日：阴历1988年11月03日", text(detail, R.id.act_qinsuan_detail_bir));
		assertEquals("消费金额：30 元", text(detail, R.id.act_qinsuan_detail_price));
		assertEquals("老师还未回复呢，请耐心等候！", text(detail, R.id.act_qinsuan_detail_answer));
		// The answer is set on the server after the first view, so the record is reopened to show
		// it.
		TestServer.get().answerOrder(user, "适合，秋天最好。");
		assertEquals("适合，秋天最好。", text(record(records), R.id.act_qinsuan_detail_answer));
	}

	/** Checks in the app's order: a question, login, then the balance (short: the recharge offer). */
	@Test
	public void questionLoginAndBalanceGates() {
		QinsuanActivity q = form("");
		// The empty question is refused before the login check: a toast appears and no activity
		// starts.
		q.findViewById(R.id.bt_cesuan).performClick();
		assertEquals("请输入亲算问题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).peekNextStartedActivity());
		((EditText) q.findViewById(R.id.act_qinsuan_content)).setText(QUESTION);
		assertEquals("LoginActivity 0", opened(click(q, R.id.bt_cesuan)));
		// A balance of 29 is one short of 30, so the confirm dialog shows the shortfall text and
		// its button leads to RechargeActivity.
		signIn(q, "29");
		q.findViewById(R.id.bt_cesuan).performClick();
		confirm("您的账户余额不足，需先充值才可以测算!");
		assertEquals("RechargeActivity 0", opened(next(q)));
	}

	/** Server unreachable: the product query reports GET_PRODUCT_FAIL and the form refuses without a price. */
	@Test
	public void noPriceWhenServerUnreachable() throws Exception {
		// The Intent is built before cutting off the server, since reaching the form goes through
		// the home and portal screens.
		Intent ask = fromPortal(5, 12);
		QinsuanActivity q;
		// A one-element array lets the anonymous Handler store the message code, with 0 meaning no
		// reply yet.
		final int[] what = { 0 };
		try {
			TestUtil.cutOff();
			q = start(QinsuanActivity.class, ask);
			// q starts while the server is cut off, so its own price query fails too; this extra
			// query exposes the message code that the failure produces.
			DataMgr.getInstance(q).getProductInfo("999", new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					what[0] = msg.what;
				}
			});
			TestUtil.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return what[0] != 0;
				}
			});
		} finally {
			// TestServer.get() runs in finally whether or not the wait succeeds.
			TestServer.get();
		}
		assertEquals(DataMgr.GET_PRODUCT_FAIL, what[0]);
		((EditText) q.findViewById(R.id.act_qinsuan_content)).setText(QUESTION);
		q.findViewById(R.id.bt_cesuan).performClick();
		// The form still holds no price from its failed query, so the click is refused with a
		// toast.
		assertEquals("对不起，没有获取产品价格！", ShadowToast.getTextOfLatestToast());
	}
}
