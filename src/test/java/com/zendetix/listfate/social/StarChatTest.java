/*
 * Checks the star-sign chat rooms opened from the home screen's star grid. Messages are seeded
 * into channels through the chat API. The room is then built from the intent the grid tap started,
 * and its rows are read as drawn. openRoom sets the screen and list fields that every helper uses.
 * One test chats while signed in and switches rooms through the sign popup; the other pages back
 * through older messages and sends as a visitor.
 */
package com.zendetix.listfate.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MainActivity;
import com.zendetix.listfate.base.activity.StarChatActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** 星座热聊: a sign's room, opened from the star grid of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StarChatTest {

	private StarChatActivity screen;
	private ListView lv;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** The home tab (started as the tab host would), then a tap on the sign at index in its star grid. */
	private void openRoom(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.act_main_gridView2);
		// The cell's own view is passed to the click, as a real tap would pass it.
		grid.performItemClick(grid.getChildAt(index), index, index);
		screen = Robolectric.buildActivity(StarChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		lv = (ListView) screen.findViewById(R.id.act_chat_listView);
	}

	/** Waits until the room shows at least n messages. */
	private void waitRows(final int n) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares with >= so that rows already in the room do not stall the wait.
				return lv.getAdapter().getCount() >= n;
			}
		});
	}

	/** The text of row i as drawn: "<" + the other speaker's, or ">" + one's own. */
	private String row(int i) {
		// A fresh view is built with no convertView, so rows off screen can be read too; a row
		// whose send layout is visible is one's own.
		View v = lv.getAdapter().getView(i, null, lv);
		if (v.findViewById(R.id.rl_send).getVisibility() == View.VISIBLE) {
			return ">" + ((TextView) v.findViewById(R.id.send_content)).getText();
		}
		return "<" + ((TextView) v.findViewById(R.id.receive_content)).getText();
	}

	private String name() {
		return ((TextView) screen.findViewById(R.id.act_starChat_name)).getText().toString();
	}

	@Test
	public void chatInChosenSignThenSwitchSign() {
		// Signs in through a plain Activity before the home screen is built; Cara then posts
		// unique texts to channels 25 and 21.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TestUtil.signIn(host);
		String[] cara = TestUtil.user("Cara");
		String hello = "hello " + System.nanoTime();
		TestUtil.call(cara[0], "chat.php?act=add", "channel", "25", "context", hello);
		String ram = "ram " + System.nanoTime();
		TestUtil.call(cara[0], "chat.php?act=add", "channel", "21", "context", ram);

		// Index 4 opens 狮子座, whose room shows Cara's channel 25 message as its last row.
		openRoom(4);
		assertEquals("狮子座", name());
		waitRows(1);
		int n = lv.getAdapter().getCount();
		assertEquals("<" + hello, row(n - 1));

		EditText input = (EditText) screen.findViewById(R.id.et_content);
		// Text of only spaces counts as empty and is refused with a toast.
		input.setText("  ");
		screen.findViewById(R.id.bt_submit).performClick();
		assertEquals("聊天内容不能为空！", ShadowToast.getTextOfLatestToast());
		final String mine = "mine " + System.nanoTime();
		input.setText(mine);
		// The own message is appended at index n with the send layout and the input is cleared;
		// the server's channel 25 list is then polled until it contains the message.
		screen.findViewById(R.id.bt_submit).performClick();
		waitRows(n + 1);
		assertEquals(">" + mine, row(n));
		assertEquals("", input.getText().toString());
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestUtil.call(null, "chat.php?act=list", "channel", "25", "type", "down").toString()
						.contains(mine);
			}
		});

		// The title opens the sign popup; item 0 switches to 白羊座, stores index 0 under
		// star_chat_index, and shows Cara's channel 21 message last.
		screen.findViewById(R.id.act_starChat_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView signs = (ListView) popup.getContentView().findViewById(R.id.my_popu_listview);
		signs.performItemClick(null, 0, 0);
		assertEquals("白羊座", name());
		assertEquals("0", SharedHelper.getInstance(screen).getString("star_chat_index"));
		waitRows(1);
		assertEquals("<" + ram, row(lv.getAdapter().getCount() - 1));

		screen.findViewById(R.id.act_starChat_layout).performClick();
		// The popup list found earlier is reused here; the switch back to item 4 is checked
		// without waiting, so the room's n + 1 rows, own message included, must show at once.
		signs.performItemClick(null, 4, 4);
		assertEquals("狮子座", name());
		assertEquals(n + 1, lv.getAdapter().getCount());
		assertEquals(">" + mine, row(n));
	}

	@Test
	public void pullDownShowsOlderUntilNoneLeft() {
		// This test never signs in; Dan seeds twelve numbered messages in channel 28, shown in the
		// room at index 7.
		String[] dan = TestUtil.user("Dan");
		String tag = "old " + System.nanoTime() + " #";
		for (int i = 1; i <= 12; i++) {
			TestUtil.call(dan[0], "chat.php?act=add", "channel", "28", "context", tag + i);
		}
		openRoom(7);
		assertEquals("天蝎座", name());
		// The first load shows the last ten, #3 at row 0 through #12 at row 9.
		waitRows(10);
		assertEquals("<" + tag + "3", row(0));
		assertEquals("<" + tag + "12", row(9));

		View pull = screen.findViewById(R.id.act_chat_pull);
		// Scrolling to the top makes the drag a pull-down, which adds #1 and #2 above; a second
		// pull finds nothing older and keeps 12 rows.
		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		waitRows(12);
		assertEquals("<" + tag + "1", row(0));
		assertEquals("<" + tag + "12", row(11));

		lv.setSelection(0);
		TestUtil.drag(pull, 600);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, lv.getAdapter().getCount());

		// a visitor's message is refused: the reason shows, nothing is added and the text stays
		EditText input = (EditText) screen.findViewById(R.id.et_content);
		input.setText("hi");
		screen.findViewById(R.id.bt_submit).performClick();
		// The toast text is the reason the server gives for refusing a visitor's message.
		TestUtil.waitToast("请先登录");
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("hi", input.getText().toString());
	}
}
