/*
 * Checks the announcement on two paths and the version shown by About. The home screen fills
 * main_gonggao1 with NOTICE and passes it in the new extra, so NewActivity shows it at once. From
 * the message centre no extra is passed, so NewActivity's text is awaited rather than asserted.
 * waitText waits until a view's text equals NOTICE.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AboutActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.activity.NewActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The announcement (NewActivity) from the home screen and the message centre; About (AboutActivity). */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * The expected announcement; each check compares the whole text, so it must match what the
	 * server returns character for character.
	 */
	private static final String NOTICE = "欢迎使用！新用户注册后每天可以抽奖一次，赢取红包。";

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	private static void waitText(final android.app.Activity a, final int id) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return NOTICE.equals(TestUtil.text(a, id));
			}
		});
	}

	@Test
	public void announcementFromHomeAndFromMessageCentre() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitText(home, R.id.main_gonggao1);
		Intent fromHome = TestUtil.click(home, R.id.ll_news1);
		// The home row hands over the announcement already on screen.
		assertEquals(NOTICE, fromHome.getStringExtra("new"));
		NewActivity page = Robolectric.buildActivity(NewActivity.class, fromHome).setup().get();
		assertEquals(NOTICE, TestUtil.text(page, R.id.tv_new));

		MeCenterMessage centre = Robolectric.buildActivity(MeCenterMessage.class, TestUtil.click(SignedIn.me(), R.id.ll_messagecenter)).setup().get();
		Intent fromCentre = TestUtil.click(centre, R.id.act_center_gonggao);
		// The message-centre row passes no announcement.
		assertEquals(null, fromCentre.getStringExtra("new"));
		page = Robolectric.buildActivity(NewActivity.class, fromCentre).setup().get();
		waitText(page, R.id.tv_new);
	}

	/** Nothing in the app starts AboutActivity (the member centre's 关于 opens a web page): it is started plainly. */
	@Test
	public void aboutShowsTheVersionName() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label must show exactly V1.0.
		assertEquals("V1.0", TestUtil.text(about, R.id.act_version_name));
	}
}
