/*
 * Tests the member centre and the VIP purchase on the home screen against TestServer. Each test
 * signs in through MainTabActivity, optionally with a starting balance. It then builds a fresh
 * MeActivity or MainActivity, so the screen reads the saved account. Purchase tests follow a fixed
 * order: wait for the price to load, click upgrade, press the dialog's confirm button, then wait
 * for a toast or a layout change. Results are checked both on screen and in the stored values read
 * through sh.
 */
package com.zendetix.listfate.account;

import static com.zendetix.listfate.account.AccountRegisterLoginTest.prefs;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.waitToast;
import static com.zendetix.listfate.account.AccountRegisterLoginTest.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.BlueSettingActivity;
import com.zendetix.listfate.base.activity.ChangeDataActivity;
import com.zendetix.listfate.base.activity.ChangePasswordActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.MainTabActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.RechargeActivity;
import com.zendetix.listfate.base.activity.WebActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.feedback.ConversationDetailActivity;
import com.zendetix.listfate.feedback.ConversationListActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** The member centre ("我") and becoming or renewing VIP on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

	private SharedHelper sh;

	@Before
	public void setUp() {
		TestUtil.reset();
		// failedPurchasesAreShown repeats this call in a finally block after TestUtil.cutOff, so
		// the call is made even when an assertion there fails.
		TestServer.get();
		// Kept for the whole test to check stored values such as push_button, is_vip, money,
		// vip_start and vip_end after UI actions.
		sh = SharedHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void memberCentreShowsAccountAndOpensItsRows() {
		String username = TestUtil.signIn(Robolectric.buildActivity(MainTabActivity.class).setup().get());
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("你的账号：" + username, TestUtil.text(me, R.id.tv_username));
		// A sign-in without a balance argument shows a zero balance, and both VIP rows stay gone.
		assertEquals("账户余额：0.0元", TestUtil.text(me, R.id.tv_money));
		assertEquals(View.GONE, me.findViewById(R.id.ll_lanzuan).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.tv_vip).getVisibility());

		ImageView push = (ImageView) me.findViewById(R.id.ll_push_img);
		assertEquals(R.drawable.icon_push_open, shadowOf(push.getDrawable()).getCreatedFromResId());
		// The push row is clicked twice so both directions are checked: "1" with the closed icon,
		// then "0" with the open icon again.
		me.findViewById(R.id.ll_push).performClick();
		assertEquals("1", sh.getString("push_button"));
		assertEquals(R.drawable.icon_push_close, shadowOf(push.getDrawable()).getCreatedFromResId());
		me.findViewById(R.id.ll_push).performClick();
		assertEquals("0", sh.getString("push_button"));
		assertEquals(R.drawable.icon_push_open, shadowOf(push.getDrawable()).getCreatedFromResId());

		// Rows that only start another screen are checked through the Intent that TestUtil.click
		// returns, without building that screen. About is the exception: its WebView is built to
		// check the page it loads.
		assertEquals(ChangeDataActivity.class.getName(), TestUtil.click(me, R.id.ll_changedata).getComponent().getClassName());
		assertEquals(ChangePasswordActivity.class.getName(), TestUtil.click(me, R.id.ll_changepassword).getComponent().getClassName());
		Intent about = TestUtil.click(me, R.id.ll_about);
		assertEquals("关于", about.getStringExtra("title"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, about).setup().get();
		assertEquals("http://astro.example/m/guanyu.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.act_webView)).getLastLoadedUrl());
		Intent shop = TestUtil.click(me, R.id.ll_shop);
		assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("开运物商店", shop.getStringExtra("title"));
		assertEquals("http://api.service.example/static/shop.html", shop.getStringExtra("url"));
		Intent grade = TestUtil.click(me, R.id.ll_grade);
		assertEquals(Intent.ACTION_VIEW, grade.getAction());
		// Rating opens the store's details page for this app's own package name.
		assertEquals("market://details?id=" + me.getPackageName(), grade.getDataString());

		// "客服": the feedback stand-in's conversation list, then one conversation.
		Intent kefu = TestUtil.click(me, R.id.ll_kefu);
		assertEquals(ConversationListActivity.class.getName(), kefu.getComponent().getClassName());
		FragmentActivity list = Robolectric.buildActivity(ConversationListActivity.class, kefu).setup().get();
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// The item is clicked with a view made by the adapter itself, as a real tap on the first
		// conversation would supply.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ConversationDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity talk = Robolectric.buildActivity(ConversationDetailActivity.class, detail).setup().get();
		// The reply pane is found from its EditText. Its parent holds the conversation text at
		// index 0, the input at 1 and the send button at 2, so sending must copy the typed text
		// into child 0.
		ViewGroup pane = (ViewGroup) ((EditText) TestUtil.find(talk.findViewById(R.id.item_detail_container), EditText.class)).getParent();
		((EditText) pane.getChildAt(1)).setText("余额没到账");
		pane.getChildAt(2).performClick();
		assertEquals("余额没到账", ((TextView) pane.getChildAt(0)).getText().toString());
	}

	@Test
	public void buyThenRenewVipWithEnoughBalance() {
		// Starting balance 200 at a price of 98: buying leaves 102 and renewing leaves 4, the
		// figures asserted below.
		TestUtil.signIn(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "200");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The price label fills asynchronously; waiting first makes the confirm dialog quote the
		// loaded price.
		waitPrice(main);
		assertEquals("98元/年", TestUtil.text(main, R.id.main_lanzuan_price1));
		main.findViewById(R.id.bt_upgrade_blue).performClick();
		assertEquals("您将消费98元！", text(ShadowDialog.getLatestDialog(), R.id.myDialog_text));
		confirm();
		waitVisible(main, R.id.main_layout3);
		assertTrue(ShadowToast.showedToast("恭喜您成为尊贵的蓝钻会员"));
		assertEquals(View.GONE, main.findViewById(R.id.main_layout2).getVisibility());
		// Expected "1/102": the VIP flag set, and 200 reduced by 98.
		assertEquals("1/102", prefs("is_vip", "money"));
		// Stored times hold a date, a space, then more; the labels show only the date part.
		String start = day(sh.getString("vip_start"));
		String end = sh.getString("vip_end");
		assertEquals("会员有效期：\r\n" + start + "\r\n" + day(end), TestUtil.text(main, R.id.lanzuan_time));

		main.findViewById(R.id.bt_upgrade_blue1).performClick();
		confirm();
		waitToast("续费蓝钻会员成功");
		assertEquals("4", sh.getString("money"));
		// Renewal must move vip_end later. The string comparison matches time order only while
		// both values share the same fixed-width format.
		assertTrue(sh.getString("vip_end").compareTo(end) > 0);

		// The member centre now shows the VIP row and its dates; the row opens the VIP setup.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.ll_lanzuan).getVisibility());
		// The start date stays that of the first purchase, while the end date follows the renewal.
		assertEquals("有效期：" + start + "——" + day(sh.getString("vip_end")), TestUtil.text(me, R.id.tv_vip));
		assertEquals(BlueSettingActivity.class.getName(), TestUtil.click(me, R.id.ll_lanzuan).getComponent().getClassName());
	}

	@Test
	public void shortBalanceOpensRechargeOffer() {
		// A balance of 50 is below the price of 98, so the dialog offers a recharge instead of the
		// purchase.
		TestUtil.signIn(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "50");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitPrice(main);
		main.findViewById(R.id.bt_upgrade_blue).performClick();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您的账户余额不足，请先充值!", text(offer, R.id.myDialog_text));
		// In this dialog the negative-button id is the action button. Here it opens
		// RechargeActivity; confirm() presses the same id to buy.
		offer.findViewById(R.id.myDialog_negativeButton).performClick();
		assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", sh.getString("is_vip"));
	}

	@Test
	public void failedPurchasesAreShown() throws Exception {
		String username = TestUtil.signIn(Robolectric.buildActivity(MainTabActivity.class).setup().get(), "200");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitPrice(main);
		// The balance was spent elsewhere since login: the server refuses with its message.
		TestServer.get().setBalance(username, "0");
		main.findViewById(R.id.bt_upgrade_blue).performClick();
		confirm();
		waitToast("余额不足");
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout2).getVisibility());

		// No connection to the server: the purchase's own failure is shown.
		TestServer.get().setBalance(username, "200");
		// With the connection cut, the request itself fails, so the client's own failure toast is
		// expected instead of a server message.
		TestUtil.cutOff();
		try {
			main.findViewById(R.id.bt_upgrade_blue).performClick();
			confirm();
			waitToast("升级蓝钻会员失败");
		} finally {
			TestServer.get();
		}
		// Neither failure may mark the user as VIP or hide the purchase layout.
		assertEquals("0", sh.getString("is_vip"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout2).getVisibility());
	}

	/**
	 * Waits until the VIP price label shows the loaded price of 98, which every purchase test
	 * needs before clicking.
	 */
	private static void waitPrice(final MainActivity main) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "蓝钻会员价格：98".equals(TestUtil.text(main, R.id.main_lanzuan_price));
			}
		});
	}

	/** "确定" in the confirm dialog. */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.myDialog_negativeButton).performClick();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String day(String time) {
		// Returns the text before the first space; a value without a space gives indexOf -1, and
		// substring then throws StringIndexOutOfBoundsException.
		return time.substring(0, time.indexOf(' '));
	}
}
