/*
 * Opens the constellation grid (PortalActivity) and the 测算大全 grid (AllCeSuanActivity) from the
 * main grid. For six grid cells, check opens the cell's StarResultActivity list, checks the title
 * extra, the row count and the first article's title, and then opens that article's detail. The
 * detail must show the same title and content as the list item.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.AllCeSuanActivity;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.base.activity.XZYSResultDetailActivity;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.star.activity.StarResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** Constellation and zodiac article lists, opened from the 星座测试 grid and the 测算大全 grid. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void everyGridTypeListsItsArticlesAndOpensOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cell 2 of the main grid opens the constellation grid and cell 4 opens 测算大全. Both screens
		// are built from the captured intents.
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, click(main, R.id.act_main_gridView, 2)).setup().get();
		AllCeSuanActivity all = Robolectric.buildActivity(AllCeSuanActivity.class, click(main, R.id.act_main_gridView, 4)).setup().get();

		// 402 星座月运势, 403 星座年运势, 404 星座性格, 406 星座排行; 501 生肖运势, 502 生肖性格.
		check(portal, 1, "星座月运势", 12, "白羊座", "月运势");
		check(portal, 2, "星座年运势", 12, "白羊座", "年运势");
		check(portal, 3, "星座性格", 12, "白羊座", "性格解析");
		check(portal, 5, "星座排行", 4, "本月爱情运", "排行");
		check(all, 20, "生肖运势", 12, "属鼠", "年运势");
		check(all, 21, "生肖性格", 12, "属鼠", "的性格");
	}

	private static void check(Activity grid, int position, String title, int count, String first, String suffix) {
		// The grid view's id depends on which grid screen was passed in.
		Intent intent = click(grid, grid instanceof PortalActivity ? R.id.gv_one : R.id.act_all_gv, position);
		assertEquals(StarResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("title"));
		StarResultActivity list = Robolectric.buildActivity(StarResultActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.act_xzysResult_listView);
		// The rows are counted right after setup, with no wait, so each list must be filled by
		// then. Example: 星座排行 has 4 rows and the rest have 12.
		assertEquals(title, count, lv.getCount());
		XZYSResultInfo info = (XZYSResultInfo) lv.getItemAtPosition(0);
		// The first article is checked by its start and end. For example, 星座月运势 must begin with
		// 白羊座 and end with 月运势.
		assertTrue(info.getTitle(), info.getTitle().startsWith(first) && info.getTitle().endsWith(suffix));

		Intent detail = click(list, R.id.act_xzysResult_listView, 0);
		assertEquals(XZYSResultDetailActivity.class.getName(), detail.getComponent().getClassName());
		XZYSResultDetailActivity d = Robolectric.buildActivity(XZYSResultDetailActivity.class, detail).setup().get();
		// The detail screen shows the list item's title and content unchanged, and the content
		// must be longer than 20 characters.
		assertEquals(info.getTitle(), ((TextView) d.findViewById(R.id.act_XZYSDetail_name)).getText().toString());
		assertEquals(info.getContent(), ((TextView) d.findViewById(R.id.act_XZYSDetail_content)).getText().toString());
		assertTrue(info.getContent().length() > 20);
	}
}
