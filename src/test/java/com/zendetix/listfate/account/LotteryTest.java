/*
 * Exercises the daily lottery opened from the member centre. draw remembers tv_name, clicks the
 * draw button and waits until tv_name changes, which stands for the server's answer arriving. The
 * test signs in and draws until a draw wins. It then checks the red-packet amount returned in the
 * result intent. That result is passed back to the member centre to check its balance label and
 * the stored money. Finally, a second draw on the same page is refused for the day.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.ChoujiangActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import net.z45ef.ga2c28cgff.R;

/** The lottery (ChoujiangActivity) from the member centre. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	@Before
	public void setUp() {
		TestUtil.reset();
	}

	/** Clicks the draw button and waits for the server's answer in tv_name. */
	private static void draw(final ChoujiangActivity page) {
		// Comparing with the text from before the click means the answer need not be known in
		// advance; a reply that left tv_name unchanged would keep the condition false.
		final String before = TestUtil.text(page, R.id.tv_name);
		page.findViewById(R.id.bt_submit).performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestUtil.text(page, R.id.tv_name).equals(before);
			}
		});
	}

	@Test
	public void drawShowsRedPacketRaisesTheBalanceAndSecondIsRefused() {
		MeActivity me = null;
		ShadowActivity.IntentForResult started = null;
		ChoujiangActivity page = null;
		// The stand-in draws at random (half the draws win): new users draw until one wins.
		for (int i = 0; i < 30 && (page == null || !TestUtil.text(page, R.id.tv_content).startsWith("恭喜")); i++) {
			me = SignedIn.me();
			me.findViewById(R.id.ll_choujiang).performClick();
			started = shadowOf(me).getNextStartedActivityForResult();
			// The member centre must start the lottery for a result with request code 1;
			// receiveResult below hands the result back on that pairing.
			assertEquals(1, started.requestCode);
			page = Robolectric.buildActivity(ChoujiangActivity.class, started.intent).setup().get();
			draw(page);
		}
		String bag = shadowOf(page).getResultIntent().getStringExtra("bag_price");
		assertEquals("恭喜你获得" + bag + "元红包", TestUtil.text(page, R.id.tv_content));
		assertEquals(bag + "元红包", TestUtil.text(page, R.id.tv_name));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		shadowOf(me).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		// Double.parseDouble then string concatenation reproduces the label's number format, e.g.
		// a bag of "5" is expected as "5.0" in both the label and the stored money.
		assertEquals("账户余额：" + Double.parseDouble(bag) + "元", TestUtil.text(me, R.id.tv_money));
		assertEquals(Double.parseDouble(bag) + "", SharedHelper.getInstance(me).getString("money"));

		// A second draw on the same page must be refused rather than pay out again.
		draw(page);
		assertEquals("今天已经抽过了，明天再来吧", TestUtil.text(page, R.id.tv_name));
	}
}
