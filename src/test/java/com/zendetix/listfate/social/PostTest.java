/*
 * Checks the post detail screen opened from the first row of the feed. A post with a chosen number
 * of comments is created through the server API, then the feed is built and its first row tapped.
 * The detail is built from the intent that tap started. The fields keep the feed, that intent and
 * the detail so a test can hand the detail's result back and read the row's counts. Helpers read
 * comments both from the list, skipping header rows, and from the server's reply list, so each
 * change is checked on screen and in storage.
 */
package com.zendetix.listfate.social;

import static com.zendetix.listfate.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.FriendCircleActivity;
import com.zendetix.listfate.base.activity.FriendCircleDetailActivity;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.FriendCircleVoteInfo;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** A post's detail, opened from its row in the feed. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	private FriendCircleActivity feed;
	private Intent opened;
	private FriendCircleDetailActivity detail;
	private ListView comments;
	/**
	 * Holds what TestUtil.user returned: index 0 is passed as the caller of API calls, and index 1
	 * is the id the screens pass as user_id.
	 */
	private String[] author;
	/**
	 * Id of the post created by makePost, used to list its replies and, in one test, to delete it.
	 */
	private String tid;

	@Before
	public void setUp() {
		TestUtil.reset();
		TestServer.get();
	}

	/** Another user's new post with n comments by a third user; the feed shows it first. */
	private void makePost(int n, boolean login) {
		author = TestUtil.user("作者");
		String[] commenter = TestUtil.user("评论者");
		// nanoTime makes the post text unique on every run.
		tid = TestUtil.post(author[0], "post" + System.nanoTime());
		for (int i = 1; i <= n; i++) {
			TestUtil.call(commenter[0], "reply.php?act=add", "tid", tid, "to_id", "", "subject", "c" + i);
		}
		// The feed is built after the post exists so its first load includes it; login is optional
		// because some tests check signed-out behaviour.
		feed = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		if (login) {
			TestUtil.signIn(feed);
		}
		final ListView lv = (ListView) feed.findViewById(R.id.act_friend_listView);
		// Waits for at least one drawn row before row 0 is tapped.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getChildCount() > 0;
			}
		});
		row(0).findViewById(R.id.item_friend_ll).performClick();
		opened = shadowOf(feed).getNextStartedActivity();
		detail = Robolectric.buildActivity(FriendCircleDetailActivity.class, opened).setup().get();
		comments = (ListView) detail.findViewById(R.id.act_friendDetail_voteListView);
		// The detail loads ten comments per page, so n = 12 waits for 10 and n = 1 waits for 1.
		waitComments(Math.min(n, 10));
	}

	/**
	 * Looks the row up again on every call, so it reflects the list after a result has been handed
	 * back.
	 */
	private View row(int i) {
		return TestUtil.row((ListView) feed.findViewById(R.id.act_friend_listView), i);
	}

	/**
	 * The adapter count includes the list's header views, so they are subtracted to count comments
	 * only.
	 */
	private int count() {
		return comments.getAdapter().getCount() - comments.getHeaderViewsCount();
	}

	/**
	 * Shifts by the header count so that index 0 is the first comment.
	 */
	private FriendCircleVoteInfo comment(int i) {
		return (FriendCircleVoteInfo) comments.getItemAtPosition(i + comments.getHeaderViewsCount());
	}

	private void waitComments(final int n) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count() == n;
			}
		});
	}

	/** The post's replies on the stand-in, newest first. */
	private JSONArray served() {
		// Passes no caller and asks for page 1 of size 50, enough for every reply these tests make
		// (at most 14).
		return TestUtil.call(null, "reply.php?act=list", "tid", tid, "page", "1", "page_size", "50")
				.optJSONObject("data").optJSONArray("list");
	}

	/**
	 * Polls because a send is not finished when the click returns.
	 */
	private void waitServed(final int n) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return served().length() == n;
			}
		});
	}

	/** The post's like count on the stand-in. */
	private String likes() {
		// Reads support_count from the first entry of the author's thread list.
		JSONArray list = TestUtil.call(null, "thread.php?act=list", "user_id", author[1]).optJSONObject("data")
				.optJSONArray("list");
		return list.optJSONObject(0).optString("support_count");
	}

	@Test
	public void commentsLikesAndCountsGoBackToFeed() throws Exception {
		// With twelve comments the first page shows c12 down to c3, and the comment count reads
		// 12.
		makePost(12, true);
		assertEquals("c12", comment(0).getSubject());
		assertEquals("12", text(detail, R.id.act_friendDetail_vote));

		// pull up: the older comments, then the end
		TestUtil.pullUp(comments);
		// The pull-up loads the last two, so c1 lands at index 11; a second pull finds nothing
		// more.
		waitComments(12);
		assertEquals("c1", comment(11).getSubject());
		TestUtil.pullUp(comments);
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		// a comment on the post
		EditText et = (EditText) detail.findViewById(R.id.et_content);
		et.setText("好帖子");
		detail.findViewById(R.id.bt_submit).performClick();
		// The new comment shows at the top and the count becomes 13 before the server is checked,
		// and the server then lists 13 replies with it newest.
		TestUtil.idle();
		assertEquals("好帖子", comment(0).getSubject());
		assertEquals("13", text(detail, R.id.act_friendDetail_vote));
		waitServed(13);
		assertEquals("好帖子", served().getJSONObject(0).getString("subject"));

		// a reply to the commenter, by tapping the name in a comment
		TestUtil.row(comments, comments.getHeaderViewsCount() + 1).findViewById(R.id.item_friendVote_name).performClick();
		// After the new comment, index 1 is c12 by 评论者; tapping its name turns the input hint into
		// a reply to that user, and the stored reply then names them in to_user_info.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "回复评论者:".equals(((EditText) detail.findViewById(R.id.et_content)).getHint().toString());
			}
		});
		et.setText("同意");
		detail.findViewById(R.id.bt_submit).performClick();
		waitServed(14);
		assertEquals("同意", served().getJSONObject(0).getString("subject"));
		assertEquals("评论者", served().getJSONObject(0).getJSONObject("to_user_info").getString("nick_name"));

		// like, unlike, like again
		View like = detail.findViewById(R.id.act_friendDetail_zanLayout);
		// Likes toggle 1, back to the plain 赞 label, then 1 again; only the final state is checked
		// on the server, as a support_count of 1.
		like.performClick();
		assertEquals("1", text(detail, R.id.act_friendDetail_zan));
		like.performClick();
		assertEquals("赞", text(detail, R.id.act_friendDetail_zan));
		like.performClick();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(likes());
			}
		});

		// the author's page
		detail.findViewById(R.id.act_friendDetail_name).performClick();
		// The author's name opens the person page with the author's id, and the test waits until
		// that page has loaded the nickname.
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(author[1], page.getStringExtra("user_id"));
		final PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, page).setup().get();
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "作者".equals(text(person, R.id.act_meInfo_name));
			}
		});

		// the title's back arrow hands the counts back to the feed row
		detail.findViewById(R.id.view_blue_back).performClick();
		// Delivering the back arrow's result through the original intent makes the feed row show
		// 14 comments (12 + 1 comment + 1 reply) and 1 like.
		shadowOf(feed).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestUtil.idle();
		assertEquals("14", ((TextView) row(0).findViewById(R.id.item_friend_vote)).getText().toString());
		assertEquals("1", ((TextView) row(0).findViewById(R.id.item_friend_zan)).getText().toString());
	}

	@Test
	public void reportThenBackLeavesFeedWhole() {
		makePost(1, false);
		View down = detail.findViewById(R.id.act_friendDetail_down);
		// Entry 0 of the report dialog sends a report; a second tap is refused with the
		// already-reported toast.
		down.performClick();
		TestUtil.pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("举报:", ShadowToast.getTextOfLatestToast());
		down.performClick();
		assertEquals("您已经举报过了", ShadowToast.getTextOfLatestToast());

		// leaving with Back: the feed takes the result and keeps its rows
		detail.onBackPressed();
		// Back also sets a result, and after it the feed row still shows its one comment.
		shadowOf(feed).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestUtil.idle();
		assertEquals("1", ((TextView) row(0).findViewById(R.id.item_friend_vote)).getText().toString());
	}

	@Test
	public void commentAndLikeNeedLoginAndText() {
		// Signed out, both the comment send and the like open the login screen instead, and the
		// like label stays 赞.
		makePost(1, false);
		((EditText) detail.findViewById(R.id.et_content)).setText("未登录的评论");
		detail.findViewById(R.id.bt_submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.act_friendDetail_zanLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("赞", text(detail, R.id.act_friendDetail_zan));

		// logged in, a blank comment is refused
		TestUtil.signIn(detail);
		((EditText) detail.findViewById(R.id.et_content)).setText("  ");
		// After signing in, a text of only spaces is refused: no row is added on screen or on the
		// server, and no screen is started.
		detail.findViewById(R.id.bt_submit).performClick();
		TestUtil.idle();
		assertEquals("请输入您的评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count());
		assertEquals(1, served().length());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** A comment the server refuses (the post was deleted meanwhile) is taken back and reported. */
	@Test
	public void refusedCommentIsTakenBack() {
		makePost(1, true);
		// The post is deleted after the detail opened, so the server refuses the comment; the list
		// returns to just c1, the count to 1, and the result from the back arrow also reports 1.
		TestUtil.call(author[0], "thread.php?act=del", "tid", tid);
		((EditText) detail.findViewById(R.id.et_content)).setText("晚到的评论");
		detail.findViewById(R.id.bt_submit).performClick();
		TestUtil.waitToast("帖子不存在");
		assertEquals(1, count());
		assertEquals("c1", comment(0).getSubject());
		assertEquals("1", text(detail, R.id.act_friendDetail_vote));
		detail.findViewById(R.id.view_blue_back).performClick();
		FriendCircleInfo back = (FriendCircleInfo) shadowOf(detail).getResultIntent().getSerializableExtra("FriendCircleInfo");
		assertEquals("1", back.getPinglun());
	}

	/** A post that came with a blank like count: a like counts from 0. */
	@Test
	public void likeOnBlankCount() {
		makePost(0, true);
		// The same intent is edited to carry an empty like count and a new detail is built from
		// it; one like then reads 1.
		FriendCircleInfo info = (FriendCircleInfo) opened.getSerializableExtra("FriendCircleInfo");
		info.setZan("");
		opened.putExtra("FriendCircleInfo", info);
		detail = Robolectric.buildActivity(FriendCircleDetailActivity.class, opened).setup().get();
		detail.findViewById(R.id.act_friendDetail_zanLayout).performClick();
		assertEquals("1", text(detail, R.id.act_friendDetail_zan));
	}
}
