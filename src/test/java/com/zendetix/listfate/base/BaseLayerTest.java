/*
 * Exercises the layer below the screens directly, without going through the screens. The HTTP
 * helpers are pointed at a local HttpServer through JVM proxy properties, which lets the test see
 * the exact requests sent and check that callbacks run on the main looper. The other tests cover
 * the tab-change broadcast while logged out, the bundled province and city data, the cache of VIP
 * readings, two dialogs, and the drag handling of PullToRefreshView. Each test starts from
 * TestUtil.reset and its own plain Activity.
 */
package com.zendetix.listfate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.activity.MainTabActivity;
import com.zendetix.listfate.base.entity.CesuanResultInfo;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.service.DBMgr;
import com.zendetix.listfate.base.view.ExitDialog;
import com.zendetix.listfate.base.view.MyCenterDialog;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.z45ef.ga2c28cgff.R;

/** The layer under the screens: requests, the broadcast receiver, the area data, the cache, dialogs and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

	private Activity activity;

	@Before
	public void setUp() {
		TestUtil.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void requestsCarryTheStoredTokenAndAnswerOnTheMainThread() throws Exception {
		// The server's handler thread adds entries while the test thread reads them, so the list
		// is synchronized.
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back when the proxy port is set.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				// Reads the body until end of stream. A GET records an empty body after the
				// trailing space.
				while ((b = in.read()) >= 0) {
					body.write(b);
				}
				// Each record has the form "METHOD URI BODY", and the assertions below match
				// against that form.
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8"));
				byte[] reply = "{\"result\":\"0\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// Through an HTTP proxy the client sends the absolute URL as the request URI. That is why
		// the full address, query and token show up in seen.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			SharedHelper.getInstance(activity).setString("FTE_ID", "tok1");
			final List<String> replies = new ArrayList<String>();
			BaseHttpHelper.RequestCallback callback = new BaseHttpHelper.RequestCallback() {
				@Override
				public void onSuccess(String response) {
					// Records whether the callback ran on the main looper, followed by the raw
					// reply.
					replies.add((Looper.myLooper() == Looper.getMainLooper()) + " " + response);
				}

				@Override
				public void onFailure(int errorCode) {
					replies.add("failure " + errorCode);
				}
			};
			new HttpHelper(activity, callback).getChoujiang();
			AjaxParams params = new AjaxParams();
			params.put("money", "10");
			new HttpHelper(activity, callback).recharge(params);
			// Both requests run at once and may answer in either order, so the wait is for two
			// replies rather than a particular one.
			TestUtil.waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return replies.size() == 2;
				}
			});
			assertEquals("true {\"result\":\"0\"}", replies.get(0));
			assertEquals("true {\"result\":\"0\"}", replies.get(1));
			String requests = seen.toString();
			assertTrue(requests, requests.contains("GET http://api.service.example/app/appclient/user.php?act=lottery&FTE_ID=tok1 "));
			// The order of form fields in the POST body is not fixed, so the pattern accepts
			// FTE_ID and money in either order.
			assertTrue(requests, requests.matches(".*POST \\S*act=recharge \\S*(FTE_ID=tok1&money=10|money=10&FTE_ID=tok1).*"));
		} finally {
			// Runs even when an assertion fails, so the server stops and later tests do not
			// inherit the proxy properties.
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void tabChangeToTheMemberTabAsksForLoginWhenLoggedOut() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Tab 3 is the member tab. With no stored token, the broadcast must start LoginActivity
		// instead of switching tabs.
		Intent change = new Intent("tab_changed");
		change.putExtra("tab", 3);
		tabs.sendBroadcast(change);
		// Idling the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		// After the login redirect, the first tab stays checked and the member tab does not become
		// checked.
		assertTrue(((RadioButton) tabs.findViewById(R.id.tab_radio1)).isChecked());
		assertFalse(((RadioButton) tabs.findViewById(R.id.tab_radio4)).isChecked());
	}

	@Test
	public void provincesCitiesAndTheirSelections() {
		List<String> provinces = DBMgr.getInstance(activity).getAllProInfoStrs();
		// The bundled data has 34 provinces, and each one must have at least one city.
		assertEquals(34, provinces.size());
		for (String province : provinces) {
			assertFalse(province, DBMgr.getInstance(activity).getCityInfo(province).isEmpty());
		}
		String province = provinces.get(5);
		List<String> cities = DBMgr.getInstance(activity).getCityInfo(province);
		// getProSelected returns the province's index in the list, so the sixth province gives 5.
		assertEquals(5, Constants.getProSelected(activity, province));
		// getCitySelected works the same way within a province, so its last city gives
		// cities.size() - 1.
		assertEquals(cities.size() - 1, Constants.getCitySelected(activity, province, cities.get(cities.size() - 1)));
	}

	@Test
	public void savedVipResultIsReadBackWithItsSections() {
		DBMgr db = DBMgr.getInstance(activity);
		// Nothing is cached for product 102 at the start.
		assertNull(db.getCesuanResult("102"));
		CesuanResultInfo info = new CesuanResultInfo();
		info.setProduct_sn("102");
		// The stored content is a JSON array of sections, which getCesuanResult returns as a list
		// in the same order.
		info.setSqlContent("[{\"id\":\"1\",\"show\":\"1\",\"title\":\"命主信息\",\"content\":\"甲\"},"
				+ "{\"id\":\"2\",\"show\":\"1\",\"title\":\"爱情\",\"content\":\"乙\"}]");
		((BaseApplication) activity.getApplication()).finalDB.save(info);
		CesuanResultInfo read = db.getCesuanResult("102");
		assertEquals(2, read.getContent().size());
		assertEquals("爱情", read.getContent().get(1).getTitle());
		// Lookups are keyed by product_sn, so another product still finds nothing.
		assertNull(db.getCesuanResult("103"));
	}

	@Test
	public void dialogsAnswerTheirButtons() {
		// A one-element array lets the anonymous listener record the picked position.
		final int[] picked = { -1 };
		MyCenterDialog center = new MyCenterDialog(activity, "选择", -1, new String[] { "拍照", "相册" },
				new MyCenterDialog.MyCenterDialogItemClick() {
					@Override
					public void ontItemClick(AdapterView<?> parent, View view, int position, long id) {
						picked[0] = position;
					}
				});
		center.show();
		ListView list = (ListView) center.findViewById(R.id.dialog_listView);
		// Clicking item 1 must pass position 1 to the listener and close the dialog.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1, picked[0]);
		assertFalse(center.isShowing());

		ExitDialog exit = new ExitDialog(activity);
		exit.show();
		// The box is ticked and then the negative button is pressed. Afterwards exit_isShow is
		// still empty and the dialog is closed.
		exit.findViewById(R.id.dialog_checkBox).performClick();
		exit.findViewById(R.id.myDialog_negativeButton).performClick();
		assertFalse(exit.isShowing());
		assertEquals("", SharedHelper.getInstance(activity).getString("exit_isShow"));
	}

	@Test
	public void pullingTheListStartsItsRefreshes() {
		// Inflates a real layout that holds a PullToRefreshView and attaches it to the activity so
		// the view can be found and dragged.
		ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.act_xlcs_result, null);
		activity.setContentView(root);
		final PullToRefreshView refresh = (PullToRefreshView) TestUtil.find(root, PullToRefreshView.class);
		final List<String> calls = new ArrayList<String>();
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				calls.add("header");
			}
		});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				calls.add("footer");
			}
		});
		refresh.onHeaderRefreshComplete();
		// A drag of +600 pulls down and starts a header refresh. A drag of -600 pulls up and
		// starts a footer refresh.
		TestUtil.drag(refresh, 600);
		assertEquals("[header]", calls.toString());
		TestUtil.drag(refresh, 600);
		assertEquals("a running refresh starts no other", 1, calls.size());
		// The header refresh must be marked complete before a pull up can start the footer
		// refresh.
		refresh.onHeaderRefreshComplete();
		TestUtil.drag(refresh, -600);
		assertEquals("[header, footer]", calls.toString());
		refresh.onFooterRefreshComplete();
		// With downward scrolling disabled, a pull down starts no refresh and the count stays at
		// 2.
		refresh.disableScroolDown();
		TestUtil.drag(refresh, 600);
		assertEquals(2, calls.size());
	}
}
