/*
 * Robolectric tests of the home tab of MainActivity. Each case builds the activity against the
 * test server and taps grid cells or rows through TestUtil.click. It then reduces the returned
 * Intent with ReadingSupport.opened to the screen's simple class name plus its "url" extra, or
 * else its "type" extra. The second case changes the server's configuration through reflection and
 * puts it back in a finally block.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import net.z45ef.ga2c28cgff.R;

/** The home tab "星测试": its two grids and its announcement rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void homeCellsAndAnnouncementOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 星座运势 and 星闻大全 ask product.php?act=config for their page first.
		String[] cells = { "WebActivity http://api.service.example/static/xingzuo.html",
				"WebActivity http://api.service.example/static/news.html", "PortalActivity 7", "PortalActivity 6",
				"AllCeSuanActivity 0", "PortalActivity 1", "PortalActivity 2", "PortalActivity 3" };
		for (int i = 0; i < cells.length; i++) {
			// Each expected string is what opened() yields for that position; for example,
			// position 2 gives "PortalActivity 7", meaning no "url" extra and a "type" extra of 7.
			assertEquals(cells[i], opened(click(main, R.id.act_main_gridView, i)));
		}
		// The 12 signs open the star chat of the sign tapped.
		GridView signs = (GridView) main.findViewById(R.id.act_main_gridView2);
		assertEquals(12, signs.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			// opened() falls back to getIntExtra("type", 0), so "0" passes whether the extra is 0
			// or absent. The tapped sign travels instead through SharedHelper: tapping position 5
			// stores "5" under "star_chat_index".
			assertEquals("StarChatActivity 0", opened(click(main, R.id.act_main_gridView2, i)));
			assertEquals(String.valueOf(i), SharedHelper.getInstance(main).getString("star_chat_index"));
		}
		// The announcement from notice.php?act=new fills both rows; each opens it.
		waitText(main, R.id.main_gonggao1, "");
		// The loop starts only once main_gonggao1 shows some text, and both rows must carry that
		// same text in their "new" extra.
		for (int id : new int[] { R.id.ll_news1, R.id.ll_news2 }) {
			Intent news = click(main, id);
			assertEquals("NewActivity 0", opened(news));
			assertEquals(text(main, R.id.main_gonggao1), news.getStringExtra("new"));
			assertTrue(news.hasExtra("img_url"));
		}
	}

	/** The config reply holds a blank 星闻大全 URL: the tap ends with 获取地址失败 and opens nothing. */
	@Test
	public void blankPageUrlIsShownAsFailure() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ApiServer keeps its settings in the private Properties field "conf" of the object
		// TestServer.get() returns. The old "qq" value is saved so the finally block restores it
		// even if the wait for the toast fails.
		Field field = ApiServer.class.getDeclaredField("conf");
		field.setAccessible(true);
		Properties conf = (Properties) field.get(TestServer.get());
		String qq = conf.getProperty("qq");
		conf.setProperty("qq", "");
		try {
			((AdapterView<?>) main.findViewById(R.id.act_main_gridView)).performItemClick(null, 1, 1);
			// Position 1 is the cell that opened the news.html page in the first test; the wait
			// ends once the failure toast has been shown.
			TestUtil.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowToast.showedToast("获取地址失败");
				}
			});
		} finally {
			conf.setProperty("qq", qq);
		}
		// The idle lets a late start appear before asserting that no activity was started.
		TestUtil.idle(500);
		assertNull(shadowOf(main).peekNextStartedActivity());
	}
}
