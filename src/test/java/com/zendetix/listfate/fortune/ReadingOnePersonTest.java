package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.fortune.ReadingSupport.birth;
import static com.zendetix.listfate.fortune.ReadingSupport.click;
import static com.zendetix.listfate.fortune.ReadingSupport.fromPortal;
import static com.zendetix.listfate.fortune.ReadingSupport.next;
import static com.zendetix.listfate.fortune.ReadingSupport.rows;
import static com.zendetix.listfate.fortune.ReadingSupport.select;
import static com.zendetix.listfate.fortune.ReadingSupport.signIn;
import static com.zendetix.listfate.fortune.ReadingSupport.start;
import static com.zendetix.listfate.fortune.ReadingSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CesuanResultActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.RechargeActivity;
import com.zendetix.listfate.base.activity.SMActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** A one-person reading: 恋爱婚姻 → 详解一生爱情 (SMActivity type 102) → CesuanResultActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ReadingOnePersonTest {

	static final String MORE = "……（购买后查看完整内容）";

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The form of 详解一生爱情, filled in: a woman born 1990-05-12 (solar) in the hour 午. */
	static SMActivity form(int homeCell, int cell) {
		SMActivity sm = start(SMActivity.class, fromPortal(homeCell, cell));
		((RadioButton) sm.findViewById(R.id.rb_female)).performClick();
		((RadioButton) sm.findViewById(R.id.rb_yangli)).performClick();
		birth(sm, R.id.edit_year, R.id.edit_month, R.id.edit_day, "1990", "05", "12");
		Spinner hour = (Spinner) sm.findViewById(R.id.sp);
		select(hour, (String) hour.getItemAtPosition(6));
		return sm;
	}

	static void confirm(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(text, ReadingSupport.text(d.getWindow().getDecorView(), R.id.myDialog_text));
		d.findViewById(R.id.myDialog_negativeButton).performClick();
	}

	static void waitGone(final Activity a, final int id) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void readingShowsFreePartThenWholeAfterPaying() {
		SMActivity sm = form(5, 1);
		signIn(sm, "20");
		CesuanResultActivity result = start(CesuanResultActivity.class, click(sm, R.id.bt_cesuan));
		assertEquals("详解一生爱情", result.getIntent().getStringExtra("title"));
		View root = result.getWindow().getDecorView();
		ListView lv = (ListView) result.findViewById(R.id.act_cesuanResult_listview);
		List<String> free = rows(lv, R.id.item_cesuanResult_content);
		assertTrue(free.get(0).contains("1990年5月12日") && free.get(0).contains("女士"));
		assertFalse(free.get(1).endsWith(MORE));
		assertTrue(free.get(2).endsWith(MORE));
		assertEquals("幸福开运价：6元", text(root, R.id.act_cesuan_price));

		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm("确定购买？您将消费：6.0元；购买后，可在会员中心-消费记录查看。");
		waitGone(result, R.id.act_cesuanResult_layout);
		List<String> whole = rows(lv, R.id.item_cesuanResult_content);
		assertEquals(free.size(), whole.size());
		for (int i = 0; i < whole.size(); i++) {
			assertFalse(whole.get(i).endsWith(MORE));
			assertTrue(whole.get(i).startsWith(free.get(i).replace(MORE, "")));
			assertEquals(View.GONE, lv.getChildAt(i).findViewById(R.id.item_cesuanResult_pay).getVisibility());
		}
		assertEquals("14", SharedHelper.getInstance(result).getString("money"));
	}

	/** Without login the button leads to login (action "cesuan"); a successful login retries the reading. */
	@Test
	public void readingNeedsLoginAndRetriesAfterIt() {
		SMActivity sm = form(5, 1);
		sm.findViewById(R.id.bt_cesuan).performClick();
		Intent login = shadowOf(sm).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("cesuan", login.getStringExtra("action"));
		signIn(sm, "0");
		shadowOf(sm).receiveResult(login, Activity.RESULT_OK, null);
		Intent result = next(sm);
		assertEquals(CesuanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(102, result.getIntExtra("type", 0));
	}

	/** A short balance offers the recharge; a balance the server finds short is refused with its message. */
	@Test
	public void shortBalanceLeadsToRecharge() {
		SMActivity sm = form(5, 1);
		signIn(sm, "5");
		CesuanResultActivity result = start(CesuanResultActivity.class, click(sm, R.id.bt_cesuan));
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的账户余额不足，需先充值才可以测算!", text(d.getWindow().getDecorView(), R.id.myDialog_text));
		d.findViewById(R.id.myDialog_negativeButton).performClick();
		assertEquals(RechargeActivity.class.getName(), next(result).getComponent().getClassName());

		SharedHelper.getInstance(result).setString("money", "50");
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm("确定购买？您将消费：6.0元；购买后，可在会员中心-消费记录查看。");
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "余额不足".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.VISIBLE, result.findViewById(R.id.act_cesuanResult_layout).getVisibility());
	}

	/** A VIP (bought on the home tab) sees the discount and pays price × 8 / 10. */
	@Test
	public void vipPaysDiscountedPrice() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		signIn(main, "200");
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main.getWindow().getDecorView(), R.id.main_lanzuan_price).contains("98");
			}
		});
		main.findViewById(R.id.bt_upgrade_blue).performClick();
		confirm("您将消费98元！");
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(SharedHelper.getInstance(main).getString("is_vip"));
			}
		});
		SMActivity sm = form(5, 1);
		CesuanResultActivity result = start(CesuanResultActivity.class, click(sm, R.id.bt_cesuan));
		assertEquals("幸福开运价：6元，蓝钻会员可享8.0折优惠", text(result.getWindow().getDecorView(), R.id.act_cesuan_price));
		result.findViewById(R.id.act_cesuanResult_submit).performClick();
		confirm("确定购买？您将消费：4.8元；购买后，可在会员中心-消费记录查看。");
		waitGone(result, R.id.act_cesuanResult_layout);
		assertEquals("97.2", SharedHelper.getInstance(result).getString("money"));
	}
}
