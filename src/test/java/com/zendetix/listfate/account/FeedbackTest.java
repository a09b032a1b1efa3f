/*
 * Drives the feedback screen under Robolectric. setUp opens it with the intent that the signed-in
 * member centre produces. send fills the contact and content fields and taps submit. Each test
 * then reads the latest toast, and whether the activity is finishing. Rejected input leaves the
 * screen open. Accepted input closes it only after the send completes, so finishing is awaited
 * rather than asserted at once.
 */
package com.zendetix.listfate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.FeedbackActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.z45ef.ga2c28cgff.R;

/** Feedback (FeedbackActivity) from the member centre. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private FeedbackActivity page;

	@Before
	public void setUp() {
		TestUtil.reset();
		// The intent comes from clicking ll_feedback on SignedIn.me(), so the screen starts with
		// exactly what the member centre passes.
		page = Robolectric.buildActivity(FeedbackActivity.class, TestUtil.click(SignedIn.me(), R.id.ll_feedback)).setup().get();
	}

	private void send(String contact, String content) {
		((EditText) page.findViewById(R.id.act_feedback_contact)).setText(contact);
		((EditText) page.findViewById(R.id.act_feedback_content)).setText(content);
		page.findViewById(R.id.act_feedback_submit).performClick();
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		send("13812345678", "希望增加更多星座内容");
		// The thank-you toast is read only after the screen starts finishing, because submission
		// completes asynchronously.
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.isFinishing();
			}
		});
		assertEquals("感谢您的反馈，我们会努力完善，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactAndContentAreChecked() {
		// An empty contact and a value that is neither mail nor phone number get the same refusal,
		// checked through the latest toast.
		send("", "内容");
		assertEquals("请输入正确的邮箱或手机号码", ShadowToast.getTextOfLatestToast());
		send("abc123", "内容");
		assertEquals("请输入正确的邮箱或手机号码", ShadowToast.getTextOfLatestToast());
		send("me@test.cn", "");
		assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
		// Three refusals in a row must leave the screen open.
		assertFalse(page.isFinishing());
		send("me@test.cn", "界面很好看");
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.isFinishing();
			}
		});
		assertTrue(page.isFinishing());
	}
}
