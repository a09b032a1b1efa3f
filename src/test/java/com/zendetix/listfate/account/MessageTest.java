/*
 * Tests the message centre and the teacher Q&A for a user signed in by SignedIn.me(). The stored
 * FTE_ID token is used to call the server directly, both to prepare data and to check results.
 * centre() opens the message centre from the member centre and waits for its counts. count and
 * questions read server state through TestUtil.call. One test has a second user send letters, a
 * relation request, a like, a comment and a blessing. It then checks each label's count and that
 * each row starts its screen. The other tests ask questions through the UI and check the list and
 * the server.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.CommunicationActivity;
import com.zendetix.listfate.base.activity.DirectMessageActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.MeCenterMessage;
import com.zendetix.listfate.base.activity.MessageCenterActivity;
import com.zendetix.listfate.base.activity.NewActivity;
import com.zendetix.listfate.base.activity.ZanActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** The message centre (MeCenterMessage) and the questions to the teacher (MessageCenterActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private MeActivity me;
	private String token;

	@Before
	public void setUp() {
		TestUtil.reset();
		me = SignedIn.me();
		// The token makes every TestUtil.call here act as the signed-in user.
		token = SharedHelper.getInstance(me).getString("FTE_ID");
	}

	private MeCenterMessage centre() {
		final MeCenterMessage centre = Robolectric.buildActivity(MeCenterMessage.class, TestUtil.click(me, R.id.ll_messagecenter)).setup().get();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Done once the private-message label has gained a count, or once the server
				// reports zero letters. In the zero case the label keeps its bare text, and
				// waiting for a change would never end.
				return !TestUtil.text(centre, R.id.act_me_sixin).equals("私信") || "0".equals(count("letter_count"));
			}
		});
		return centre;
	}

	private String count(String key) {
		// optString yields an empty string for a missing key, but a missing data object makes
		// optJSONObject return null, and the chained call then throws NullPointerException.
		return TestUtil.call(token, "notice_center.php?act=count").optJSONObject("data").optString(key);
	}

	private JSONArray questions() {
		return TestUtil.call(token, "user.php?act=qa_list").optJSONObject("data").optJSONArray("list");
	}

	@Test
	public void messageCentreShowsCountsAndOpensEachRow() {
		String myId = SharedHelper.getInstance(me).getString("userId");
		String[] other = TestUtil.user("小明");
		String tid = TestUtil.post(token, "我的一条动态");
		// The blessing below needs the wish's id, taken from the data of this add reply.
		String sid = TestUtil.call(token, "supplication.php?act=add", "type", "1", "context", "我的一个祈愿", "is_anonymity", "0").optJSONObject("data").optString("id");
		TestUtil.call(other[0], "letter.php?act=add", "to_id", myId, "context", "你好");
		TestUtil.call(other[0], "letter.php?act=add", "to_id", myId, "context", "在吗");
		TestUtil.call(other[0], "relations.php?act=add", "to_id", myId);
		TestUtil.call(other[0], "reply.php?act=support", "tid", tid, "to_id", myId);
		TestUtil.call(other[0], "reply.php?act=add", "tid", tid, "to_id", "", "subject", "写得好");
		TestUtil.call(other[0], "supplication.php?act=zhufu", "sid", sid, "to_id", myId);

		MeCenterMessage centre = centre();
		// Two letters give a count of 2; each other label received one action. Labels are the
		// name, two spaces, then the count in brackets.
		assertEquals("私信  (2)", TestUtil.text(centre, R.id.act_me_sixin));
		assertEquals("求交往  (1)", TestUtil.text(centre, R.id.act_me_jiaowang));
		assertEquals("收到的赞  (1)", TestUtil.text(centre, R.id.act_me_zan));
		assertEquals("收到的评论  (1)", TestUtil.text(centre, R.id.act_me_pinglun));
		assertEquals("收到的祝福  (1)", TestUtil.text(centre, R.id.act_me_zhufu));

		// rows, screens and types are parallel arrays: row i must open screens[i] with extra type
		// types[i], so the three ZanActivity rows differ only by that extra.
		int[] rows = { R.id.act_center_sixin, R.id.act_center_jiaowang, R.id.act_center_zan, R.id.act_center_zhufu,
				R.id.act_center_pinglun, R.id.act_center_dayi, R.id.act_center_gonggao };
		Class<?>[] screens = { DirectMessageActivity.class, CommunicationActivity.class, ZanActivity.class, ZanActivity.class,
				ZanActivity.class, MessageCenterActivity.class, NewActivity.class };
		String[] types = { null, null, "zan", "zhufu", "pinglun", null, null };
		for (int i = 0; i < rows.length; i++) {
			Intent intent = TestUtil.click(centre, rows[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(types[i], intent.getStringExtra("type"));
			// Each started screen is built and set up with the received intent, so a screen that
			// crashes on that intent fails the test.
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup();
		}
	}

	/** The teacher's Q&A, opened from the message centre's row; waits for the list. */
	private MessageCenterActivity questionsPage(final int rows) {
		// Each call opens a new message centre through centre(), then the Q&A page from its row;
		// rows is the row count passed to TestUtil.waitRows.
		final MessageCenterActivity page = Robolectric.buildActivity(MessageCenterActivity.class,
				TestUtil.click(centre(), R.id.act_center_dayi)).setup().get();
		final ListView lv = (ListView) page.findViewById(R.id.lv_message);
		TestUtil.waitRows(lv, rows);
		return page;
	}

	@Test
	public void questionsAreListedWithRepliesAndAsked() {
		TestUtil.call(token, "user.php?act=qa", "content", "今年适合换工作吗");
		// The reply is attached on the server before the page opens, so the first row shows both
		// the question and the answer.
		TestServer.get().answerQuestion(SharedHelper.getInstance(me).getString("username"), "下半年更合适");
		MessageCenterActivity page = questionsPage(1);
		ListView lv = (ListView) page.findViewById(R.id.lv_message);
		View row = TestUtil.row(lv, 0);
		// Row texts are the content, three spaces and an opening bracket followed by further text,
		// so only the prefix is compared.
		assertTrue(TestUtil.text(row, R.id.tv_content).startsWith("今年适合换工作吗   ("));
		assertTrue(TestUtil.text(row, R.id.tv_replycontent).startsWith("下半年更合适   ("));

		final EditText et = (EditText) page.findViewById(R.id.et_content);
		et.setText("我的财运如何");
		page.findViewById(R.id.bt_submit).performClick();
		// The emptied input signals that the submission finished.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return et.getText().length() == 0;
			}
		});
		// The new question comes first and has no reply yet, so its reply area is gone.
		row = TestUtil.row(lv, 0);
		assertTrue(TestUtil.text(row, R.id.tv_content).startsWith("我的财运如何   ("));
		assertEquals(View.GONE, row.findViewById(R.id.ll_reply).getVisibility());
		assertEquals(2, lv.getAdapter().getCount());
		// The server lists the newest question first, matching the page's first row.
		assertEquals("我的财运如何", questions().optJSONObject(0).optString("content"));
	}

	@Test
	public void blankQuestionIsRefusedAndLongOneCutTo140() throws Exception {
		MessageCenterActivity page = questionsPage(0);
		EditText et = (EditText) page.findViewById(R.id.et_content);
		// Whitespace alone counts as a blank question.
		et.setText("   ");
		page.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入你的问题", ShadowToast.getTextOfLatestToast());
		StringBuilder longText = new StringBuilder();
		// Each pass adds two characters from zero, so the loop stops at exactly 150, ten over the
		// 140 limit.
		while (longText.length() < 150) {
			longText.append("问题");
		}
		// Setting the text alone enforces the limit: the field keeps the first 140 characters and
		// shows the warning, before any submit.
		et.setText(longText);
		assertEquals("不能超过140字", ShadowToast.getTextOfLatestToast());
		assertEquals(longText.substring(0, 140), et.getText().toString());
		page.findViewById(R.id.bt_submit).performClick();
		// The wait ends when the server holds exactly one question, whose content must be the cut
		// text.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return questions().length() == 1;
			}
		});
		assertEquals(longText.substring(0, 140), questions().optJSONObject(0).optString("content"));
	}
}
