/*
 * Drives the personal page under Robolectric in three ways: one's own page opened from the member
 * centre, and another user's page opened from the feed by tapping a post's avatar. ownPage signs
 * in a new user and creates that user's posts through TestUtil. It then follows the member-centre
 * click, builds PersonInfoActivity from the captured intent and waits for the first page of rows.
 * The tests check paging, deletion behind a confirm dialog, and the letter and courtship buttons.
 * Once the stored token is blanked, both of those buttons must lead to LoginActivity instead.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.DirectMessageDetailActivity;
import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** The personal page (PersonInfoActivity): one's own from the member centre, another user's from the feed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestUtil.reset();
	}

	/** The member centre's "my page" of a new user with that many posts; waits for the first page. */
	private PersonInfoActivity ownPage(int posts) {
		MeActivity me = SignedIn.me();
		// FTE_ID holds the signed-in user's token, so posts created with it belong to the user
		// whose page is opened below.
		String token = SharedHelper.getInstance(me).getString("FTE_ID");
		// Posts are numbered from 1, so the highest number is the newest and is expected in row 0.
		for (int i = 1; i <= posts; i++) {
			TestUtil.post(token, "我的第" + i + "条动态");
		}
		// The page is built from the intent the member-centre row started rather than being
		// launched. That intent must carry the stored userId as user_id.
		Intent intent = TestUtil.click(me, R.id.ll_my_mainPage);
		assertEquals(SharedHelper.getInstance(me).getString("userId"), intent.getStringExtra("user_id"));
		PersonInfoActivity page = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		// The first page holds at most ten rows. For example, posts = 2 waits for 2 rows, and
		// posts = 11 waits for 10.
		waitRows(page, Math.min(posts, 10));
		return page;
	}

	/**
	 * Finds the page's list, blocks until it has n rows, and returns it so callers can read those
	 * rows.
	 */
	private static ListView waitRows(PersonInfoActivity page, final int n) {
		final ListView lv = (ListView) page.findViewById(R.id.act_meInfo_listView);
		TestUtil.waitRows(lv, n);
		return lv;
	}

	@Test
	public void ownPageShowsProfileAndPostsPageByPage() {
		// Eleven posts span two pages. The first page holds posts 11 down to 2, and the second
		// holds only post 1.
		PersonInfoActivity page = ownPage(11);
		assertEquals("tester", TestUtil.text(page, R.id.act_meInfo_name));
		assertEquals("还未填写个性签名", TestUtil.text(page, R.id.act_meInfo_qianming));
		// On one's own page the bottom bar stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.act_me_buttom).getVisibility());
		ListView lv = waitRows(page, 10);
		assertEquals("我的第11条动态", TestUtil.text(TestUtil.row(lv, 0), R.id.item_meInfo_content));
		// Pulling up loads the next page, which appends the oldest post as row 10.
		TestUtil.pullUp(lv);
		waitRows(page, 11);
		assertEquals("我的第1条动态", TestUtil.text(TestUtil.row(lv, 10), R.id.item_meInfo_content));
		// With every post already shown, a further pull only produces the "all data loaded" toast.
		TestUtil.pullUp(lv);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownPostIsDeletedOnlyAfterConfirming() {
		// With two posts, row 0 is post 2, so deleting it leaves post 1 at row 0.
		PersonInfoActivity page = ownPage(2);
		ListView lv = waitRows(page, 2);
		View delete = TestUtil.row(lv, 0).findViewById(R.id.item_meInfo_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// The dialog only appears once pending main-looper work runs. Idling first lets
		// getLatestDialog find it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除帖子吗？删除以后不可恢复！", TestUtil.text(confirm.getWindow().getDecorView(), R.id.myDialog_text));
		// The negative button cancels the deletion, so both rows must remain.
		confirm.findViewById(R.id.myDialog_negativeButton).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.myDialog_positiveButton).performClick();
		// The row disappears only after the deletion request is answered, so the test waits rather
		// than counting at once.
		waitRows(page, 1);
		assertEquals("我的第1条动态", TestUtil.text(TestUtil.row(lv, 0), R.id.item_meInfo_content));
		String token = SharedHelper.getInstance(page).getString("FTE_ID");
		// Checks the server as well as the list: listing this user's threads must return exactly
		// one post.
		assertEquals(1, TestUtil.call(token, "thread.php?act=list", "user_id", SharedHelper.getInstance(page).getString("userId"))
				.optJSONObject("data").optJSONArray("list").length());
	}

	@Test
	public void anotherUsersPageSendsLetterAndCourtship() {
		// The returned pair is used as token in slot 0 (to post and to read notices) and user id
		// in slot 1 (compared to the user_id and to_id extras).
		String[] other = TestUtil.user("小红");
		TestUtil.post(other[0], "小红的动态");
		MeActivity me = SignedIn.me();
		final FriendCircleActivity feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		final ListView list = (ListView) feed.findViewById(R.id.act_friend_listView);
		// The feed's adapter count includes header views, so the wait is for more rows than
		// headers, meaning at least one post.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount();
			}
		});
		// The first post sits right after the headers. Tapping its avatar starts the other user's
		// page.
		TestUtil.row(list, list.getHeaderViewsCount()).findViewById(R.id.item_friend_header).performClick();
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(other[1], intent.getStringExtra("user_id"));
		PersonInfoActivity page = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		ListView lv = waitRows(page, 1);
		assertEquals("小红", TestUtil.text(page, R.id.act_meInfo_name));
		// The delete control is hidden on another user's posts.
		assertEquals(View.GONE, TestUtil.row(lv, 0).findViewById(R.id.item_meInfo_delete).getVisibility());

		// The letter button opens DirectMessageDetailActivity addressed to the page's owner
		// through to_id.
		Intent letter = TestUtil.click(page, R.id.act_me_directMessage);
		assertEquals(DirectMessageDetailActivity.class.getName(), letter.getComponent().getClassName());
		assertEquals(other[1], letter.getStringExtra("to_id"));

		page.findViewById(R.id.act_me_communication).performClick();
		// The courtship answer arrives asynchronously. Requiring a showing dialog that contains
		// myDialog_text picks the result dialog once it is up.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.myDialog_text) != null;
			}
		});
		Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals("求交往发送成功！", TestUtil.text(sent.getWindow().getDecorView(), R.id.myDialog_text));
		// The dialog's single button must dismiss it.
		sent.findViewById(R.id.myDialog_one_button).performClick();
		assertFalse(sent.isShowing());
		// The recipient's notice centre counts one relation request as the string "1".
		assertEquals("1", TestUtil.call(other[0], "notice_center.php?act=count").optJSONObject("data").optString("relations_count"));

		page.findViewById(R.id.act_me_communication).performClick();
		// A second request to the same user is refused with a toast.
		TestUtil.waitToast("您已经发送过了");

		// Blanking the token leaves the page open, but both buttons now start LoginActivity
		// instead of acting.
		SharedHelper.getInstance(me).setString("FTE_ID", "");
		assertEquals(LoginActivity.class.getName(), TestUtil.click(page, R.id.act_me_communication).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), TestUtil.click(page, R.id.act_me_directMessage).getComponent().getClassName());
	}
}
