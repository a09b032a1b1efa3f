/*
 * Opens RechargeActivity from the member centre of a newly signed-in user, captured as a start for
 * result with request code 2. recharge types and submits an amount. PayService.setPaidForTest
 * decides whether the payment succeeds, and tearDown sets it back to false so a paid test cannot
 * affect the next one. A paid recharge finishes the screen with RESULT_OK and stores the new
 * balance, which the member centre shows once the result is handed back. Blank, zero and unpaid
 * amounts each end in a toast, and the balance stays at 0.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alipay.stub.PayService;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.RechargeActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Recharge (RechargeActivity) from the member centre: the order request, then the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private MeActivity me;
	private ShadowActivity.IntentForResult started;
	private RechargeActivity page;

	@Before
	public void setUp() {
		TestUtil.reset();
		me = SignedIn.me();
		me.findViewById(R.id.ll_recharge).performClick();
		// The start is kept because the paid test later hands its intent back to MeActivity as the
		// result.
		started = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		page = Robolectric.buildActivity(RechargeActivity.class, started.intent).setup().get();
	}

	@After
	public void tearDown() {
		PayService.setPaidForTest(false);
	}

	/** Types the amount, submits it and waits for the toast of a refusal or the screen's end. */
	private void recharge(String money) {
		// Clearing old toasts makes the wait below react only to this submission's toast.
		ShadowToast.reset();
		((EditText) page.findViewById(R.id.et_money)).setText(money);
		page.findViewById(R.id.bt_submit).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either outcome ends the wait: a finishing screen means success, and a toast
				// means a refusal.
				return page.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void paidRechargeRaisesTheBalance() {
		assertEquals(SharedHelper.getInstance(me).getString("username"), TestUtil.text(page, R.id.tv_username));
		assertEquals("0", TestUtil.text(page, R.id.tv_money));
		PayService.setPaidForTest(true);
		recharge("50");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The balance is stored as a decimal string, so an entry of "50" becomes "50.0".
		assertEquals("50.0", SharedHelper.getInstance(me).getString("money"));
		// Robolectric does not return results on its own. Delivering RESULT_OK by hand makes the
		// member centre refresh its balance line.
		shadowOf(me).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("账户余额：50.0元", TestUtil.text(me, R.id.tv_money));
	}

	@Test
	public void blankRefusedOrUnpaidRechargeKeepsTheBalance() {
		recharge("");
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		recharge("0");
		assertEquals("充值金额有误", ShadowToast.getTextOfLatestToast());
		// 20 passes the amount checks, but payment is not marked paid, so the screen stays open
		// and shows a failure toast.
		recharge("20");
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals("0", TestUtil.text(page, R.id.tv_money));
		assertEquals("0", SharedHelper.getInstance(me).getString("money"));
	}
}
