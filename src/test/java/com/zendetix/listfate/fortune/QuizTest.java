/*
 * Follows the quiz path in Robolectric. Home cell 3 opens PortalActivity, whose first cell opens
 * an XLCSResultActivity of type 601 that loads its quiz list from the server. Tapping the second
 * quiz opens XLCSResultDetailActivity, where the result shown must be the content of the chosen
 * answer.
 */
package com.zendetix.listfate.fortune;

import static com.zendetix.listfate.TestUtil.click;
import static com.zendetix.listfate.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.PortalActivity;
import com.zendetix.listfate.base.activity.XLCSResultActivity;
import com.zendetix.listfate.base.activity.XLCSResultDetailActivity;
import com.zendetix.listfate.base.entity.XLCSResultInfo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Psychology quizzes: the 心理测试 grid, a category's list, one quiz and the chosen answer's result. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	@Test
	public void quizListThenAnswerShowsItsResult() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, click(main, R.id.act_main_gridView, 3)).setup().get();
		Intent intent = click(portal, R.id.gv_one, 0);
		assertEquals(XLCSResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(601, intent.getIntExtra("type", 0));
		XLCSResultActivity quizzes = Robolectric.buildActivity(XLCSResultActivity.class, intent).setup().get();
		final ListView lv = (ListView) quizzes.findViewById(R.id.act_xlcsResult_listView);
		// Rows arrive from the server after setup, so the count is awaited before being checked.
		TestUtil.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() > 0;
			}
		});
		assertEquals(2, lv.getCount());
		// A short page is the last one: pulling up asks for nothing more.
		TestUtil.pullUp(lv);
		TestUtil.idle(500);
		assertEquals(2, lv.getCount());
		XLCSResultInfo info = (XLCSResultInfo) lv.getItemAtPosition(1);
		assertTrue(info.getTitle(), info.getTitle().startsWith("生活"));

		// The detail screen is built from the Intent of the tap on row 1, so its title and
		// question must match info, the item at position 1.
		XLCSResultDetailActivity quiz = Robolectric.buildActivity(XLCSResultDetailActivity.class, click(quizzes, R.id.act_xlcsResult_listView, 1)).setup().get();
		assertEquals(info.getTitle(), text(quiz, R.id.act_XLCSDetail_name));
		assertEquals(info.getQuestion(), text(quiz, R.id.act_XLCSDetail_question));
		ListView answers = (ListView) quiz.findViewById(R.id.act_XLCSDetail_listsView);
		assertEquals(info.getDetail().size(), answers.getCount());

		// Submitting with no answer chosen gives a toast and leaves the result text empty.
		quiz.findViewById(R.id.act_XLCSDetail_submit).performClick();
		assertEquals("请选择您的答案", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(quiz, R.id.act_XLCSDetail_content));

		answers.performItemClick(null, 2, 2);
		quiz.findViewById(R.id.act_XLCSDetail_submit).performClick();
		String result = info.getDetail().get(2).getContent();
		assertEquals(result, text(quiz, R.id.act_XLCSDetail_content));
		// Answer 2 was picked; comparing against answer 0 keeps the test from passing if the
		// screen always showed the first answer.
		assertNotEquals(info.getDetail().get(0).getContent(), result);
	}
}
