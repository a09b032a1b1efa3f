package com.zendetix.listfate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DataMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

/** The API stand-in answers the app's own request code: accounts, the token, and a paid request. */
@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {

	private Activity activity;
	private ApiServer server;
	private final List<String> replies = new ArrayList<String>();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			messages.add(copy);
		}
	};

	@Before
	public void setUp() {
		TestUtil.reset();
		server = TestServer.get();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private BaseHttpHelper.RequestCallback collect() {
		return new BaseHttpHelper.RequestCallback() {
			@Override
			public void onSuccess(String response) {
				replies.add(response);
			}

			@Override
			public void onFailure(int errorCode) {
				replies.add("failure " + errorCode);
			}
		};
	}

	private void waitFor(final List<?> list, final int size) {
		TestUtil.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.size() >= size;
			}
		});
	}

	@Test
	public void registerThenLogInStoresTheAccount() throws Exception {
		String username = "reg" + System.nanoTime() + "@test.cn";
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("nick_name", "小明");
		params.put("password", "pw1234");
		params.put("sex", "1");
		params.put("calendar", "1");
		params.put("is_leapmonth", "0");
		params.put("bir_time", "06");
		new HttpHelper(activity, collect()).post("http://api.service.example/app/appclient/user.php?act=register", params);
		waitFor(replies, 1);
		JSONObject registered = new JSONObject(replies.get(0));
		assertEquals("0", registered.getString("result"));
		assertTrue(registered.getString("FTE_ID").length() > 0);
		assertTrue(registered.getJSONObject("data").getString("user_id").length() > 0);

		new HttpHelper(activity, collect()).post("http://api.service.example/app/appclient/user.php?act=register", params);
		waitFor(replies, 2);
		assertEquals("该邮箱已被注册", new JSONObject(replies.get(1)).getString("msg"));

		DataMgr.getInstance(activity).login(username, "wrong", handler);
		waitFor(messages, 1);
		assertEquals(DataMgr.LONGIN_FAIL, messages.get(0).what);
		assertEquals("用户名或密码错误", messages.get(0).obj);

		DataMgr.getInstance(activity).login(username, "pw1234", handler);
		waitFor(messages, 2);
		assertEquals(DataMgr.LONGIN_SUCCESS, messages.get(1).what);
		SharedHelper sh = SharedHelper.getInstance(activity);
		assertTrue(sh.getString("FTE_ID").length() > 0);
		assertEquals("0", sh.getString("is_vip"));
		assertEquals("小明", sh.getString("userInfo_nicheng"));
	}

	@Test
	public void loginOnlyRequestsAreRefusedWithoutTheToken() throws Exception {
		new HttpHelper(activity, collect()).getChoujiang();
		waitFor(replies, 1);
		JSONObject reply = new JSONObject(replies.get(0));
		assertEquals("1", reply.getString("result"));
		assertEquals("请先登录", reply.getString("msg"));
	}

	@Test
	public void paidRequestNeedsTheBalanceATestSets() throws Exception {
		String username = TestUtil.signIn(activity);
		DataMgr.getInstance(activity).buyOrRenew(handler);
		waitFor(messages, 1);
		assertEquals(DataMgr.BUY_OR_RENEW_FAIL, messages.get(0).what);
		assertEquals("余额不足", messages.get(0).obj);

		server.setBalance(username, "100");
		DataMgr.getInstance(activity).buyOrRenew(handler);
		waitFor(messages, 2);
		assertEquals(DataMgr.BUY_OR_RENEW_SUCCESS, messages.get(1).what);
		JSONObject data = new JSONObject((String) messages.get(1).obj);
		assertEquals("2", data.getString("user_money"));
		assertTrue(data.getString("vip_end").compareTo(data.getString("vip_start")) > 0);
	}
}
