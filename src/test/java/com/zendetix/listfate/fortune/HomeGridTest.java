package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.text;
import static com.zendetix.listfate.fortune.ReadingSupport.opened;
import static com.zendetix.listfate.fortune.ReadingSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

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
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 星座运势 and 星闻大全 ask product.php?act=config for their page first.
		String[] cells = { "WebActivity http://api.service.example/static/xingzuo.html",
				"WebActivity http://api.service.example/static/news.html", "PortalActivity 7", "PortalActivity 6",
				"AllCeSuanActivity 0", "PortalActivity 1", "PortalActivity 2", "PortalActivity 3" };
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i], opened(click(main, R.id.act_main_gridView, i)));
		}
		// The 12 signs open the star chat of the sign tapped.
		GridView signs = (GridView) main.findViewById(R.id.act_main_gridView2);
		assertEquals(12, signs.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			assertEquals("StarChatActivity 0", opened(click(main, R.id.act_main_gridView2, i)));
			assertEquals(String.valueOf(i), SharedHelper.getInstance(main).getString("star_chat_index"));
		}
		// The announcement from notice.php?act=new fills both rows; each opens it.
		waitText(main, R.id.main_gonggao1, "");
		for (int id : new int[] { R.id.ll_news1, R.id.ll_news2 }) {
			Intent news = click(main, id);
			assertEquals("NewActivity 0", opened(news));
			assertEquals(text(main, R.id.main_gonggao1), news.getStringExtra("new"));
			assertTrue(news.hasExtra("img_url"));
		}
	}
}
