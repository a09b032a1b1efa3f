package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.fortune.ReadingSupport.click;
import static com.zendetix.listfate.fortune.ReadingSupport.tap;
import static com.zendetix.listfate.fortune.ReadingSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.NewActivity;
import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.base.activity.StarChatActivity;
import com.zendetix.listfate.base.activity.WebActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView gv = (GridView) main.findViewById(R.id.act_main_gridView);
		// 星座运势 and 星闻大全: the page addresses come from product.php?act=config first.
		String[] pages = { "星座运势 http://api.service.example/static/xingzuo.html",
				"星闻大全 http://api.service.example/static/news.html" };
		for (int i = 0; i < 2; i++) {
			Intent web = tap(main, gv, i);
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(pages[i], web.getStringExtra("title") + " " + web.getStringExtra("url"));
		}
		int[] portalTypes = { 0, 0, 7, 6, -1, 1, 2, 3 };
		for (int i = 2; i < 8; i++) {
			Intent next = tap(main, gv, i);
			if (portalTypes[i] < 0) {
				assertEquals(AllCeSuanActivity.class.getName(), next.getComponent().getClassName());
			} else {
				assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(portalTypes[i], next.getIntExtra("type", 0));
			}
		}
		// The announcement from notice.php?act=new fills both rows; each opens it.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main.getWindow().getDecorView(), R.id.main_gonggao1).length() > 0;
			}
		});
		String notice = text(main.getWindow().getDecorView(), R.id.main_gonggao1);
		for (int id : new int[] { R.id.ll_news1, R.id.ll_news2 }) {
			Intent news = click(main, id);
			assertEquals(NewActivity.class.getName(), news.getComponent().getClassName());
			assertEquals(notice, news.getStringExtra("new"));
			assertTrue(news.hasExtra("img_url"));
		}
	}

	@Test
	public void constellationCellsOpenTheirChat() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView gv2 = (GridView) main.findViewById(R.id.act_main_gridView2);
		assertEquals(12, gv2.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			Intent chat = tap(main, gv2, i);
			assertEquals(StarChatActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals(String.valueOf(i), SharedHelper.getInstance(main).getString("star_chat_index"));
		}
	}
}
