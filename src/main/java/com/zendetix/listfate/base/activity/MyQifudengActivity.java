/*
 * Lists the signed-in user's prayer-lamp posts page by page and lets the user delete them.
 * getSupplicationWall requests one page for the stored user id, and the shared handler parses the
 * reply into datalist. The same handler serves the adapter: a delete message with a row index
 * starts a delete request, whose own success and failure codes return to the handler. A footer
 * pull fetches the next page while the previous one came back full.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.SupplicationWallAdapter;
import com.zendetix.listfate.base.entity.SupplicationWallInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQifudengActivity extends BaseActivity {
	/**
	 * Number of the next page to request; it advances only after a reply parses, so a failed load
	 * retries the same page.
	 */
	private int page = 1;
	private int page_size = 10;
	private ArrayList<SupplicationWallInfo> datalist;
	private SupplicationWallAdapter adapter;
	private ListView lv;
	private ProgressDialog dialog;
	private PullToRefreshView pull;
	/**
	 * Set after each parsed page: a page of exactly page_size items, for example 10, leaves it
	 * true; 7 items sets it false.
	 */
	private boolean isMore = true;

	@Override
	protected void initData() {
		setTitle("我的祈福", R.drawable.ic_head_left, R.drawable.ic_head_right);
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		datalist = new ArrayList<SupplicationWallInfo>();
		// Handing the handler to the adapter lets a row's delete action reach the handler below.
		adapter = new SupplicationWallAdapter(context, datalist, handler);
		adapter.setDelete(true);
		adapter.setShow(false);
		lv.setAdapter(adapter);
		getSupplicationWall();
	}

	// 获取祈福灯数据
	private void getSupplicationWall() {
		// Reuses the progress dialog made in initData; the handler dismisses it when the reply
		// arrives.
		if (dialog == null) {
			dialog = ProgressDialog.show(context, null, null);
		} else
			dialog.show();
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(page));
		params.put("page_size", String.valueOf(page_size));
		params.put("user_id", sh.getString("userId"));
		DataMgr.getInstance(context).getDate(HttpHelper.SUPPLICATION_WALL,
				params, handler);

	}

	/**
	 * Row index of the pending delete, kept from message 101 until message 103 removes that row.
	 */
	private int position;
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			// Every reply first clears the dialog and the footer spinner; case 101 then shows the
			// dialog again for its own request.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			pull.onFooterRefreshComplete();
			switch (msg.what) {
			case 101:
				AjaxParams params = new AjaxParams();
				// arg1 is the row index in datalist of the item to delete.
				position = msg.arg1;
				params.put("id", datalist.get(position).getId());
				String url = HttpHelper.SUPPLICATION_DELETE;
				if (dialog != null) {
					dialog.show();
				}
				// 103 and 102 are the success and failure codes that the delete reply comes back
				// with, handled below.
				DataMgr.getInstance(context).getDate(url, params, handler,
						103, 102);
				break;
			case 103:
				datalist.remove(position);
				adapter.notifyDataSetChanged();
				break;
			case 102:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString()))
					Utility.showToast(context, msg.obj.toString());
				else
					Utility.showToast(context, "删除失败");
				break;
			case 1:
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					// A reply without a "list" array makes ja null, so ja.length() throws and the
					// catch shows the load-failure toast.
					JSONArray ja = jo.optJSONArray("list");
					ArrayList<SupplicationWallInfo> infos = new ArrayList<SupplicationWallInfo>();

					SupplicationWallInfo info;
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						String id = j.optString("id");
						String address = j.optString("address");
						String type = j.optString("type");
						// This local shadows the activity's context field inside the loop, so
						// setContext below gets the post text.
						String context = j.optString("context");
						String light_id = j.optString("light_id");
						String is_delete = j.optString("is_delete");
						String dateline = j.optString("dateline");
						String authorid = j.optString("authorid");
						String is_anonymity = j.optString("is_anonymity");
						JSONObject user_info = j.optJSONObject("user_info");
						String nick_name = "";
						String user_name = "";
						String sex = "";
						if (user_info != null) {
							nick_name = user_info.optString("nick_name");
							user_name = user_info.optString("user_name");
							sex = user_info.optString("sex");
						}
						JSONArray image_urls = j.optJSONArray("image_urls");
						ArrayList<String> urls = new ArrayList<String>();
						if (image_urls != null && image_urls.length() != 0) {
							for (int x = 0; x < image_urls.length(); x++)
								urls.add(image_urls.optString(x));
						}

						String is_benediction = j.optString("is_benediction");
						ArrayList<String> benediction = new ArrayList<String>();
						JSONArray array = j.optJSONArray("benediction");
						// A missing "benediction" array means no blessings yet.
						for (int a = 0; array != null && a < array.length(); a++) {
							JSONObject joo = array.optJSONObject(a);
							String from_id = joo.optString("from_id");
							benediction
									.add("http://images.example/upload/avatar/avatar_"
											+ from_id + ".jpg");

						}

						String benediction_count = j
								.optString("benediction_count");

						info = new SupplicationWallInfo();
						info.setId(id);
						info.setAddress(address);
						info.setType(type);
						info.setNick_name(nick_name);
						info.setUserName(user_name);
						info.setSex(sex);
						info.setContext(context);
						info.setLight_id(light_id);
						info.setIs_delete(is_delete);
						info.setDateline(dateline);
						info.setAuthorid(authorid);
						info.setIs_anonymity(is_anonymity);
						info.setUrls(urls);
						info.setIs_benediction(is_benediction);
						info.setBenediction_count(benediction_count);
						info.setBenediction(benediction);
						infos.add(info);
					}

					if (page_size == infos.size())
						isMore = true;
					else
						isMore = false;
					// Page 1 replaces the list, and later pages are appended.
					if (page == 1) {
						datalist.clear();
					}
					datalist.addAll(infos);
					adapter.notifyDataSetChanged();
					page++;
				} catch (Exception e) {
					e.printStackTrace();
					Utility.showToast(context, "获取数据失败！");
				}
				break;
			// Load failure; the server message is shown if present, otherwise a generic one.
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString()))
					Utility.showToast(context, msg.obj.toString());
				else
					Utility.showToast(context, "获取数据失败！");
				break;
			}
		};
	};

	@Override
	protected void findView() {
		super.findView();
		lv = (ListView) findViewById(R.id.lv_myqifudeng);
		pull = (PullToRefreshView) findViewById(R.id.act_qifudeng_pull);
		// Only the footer pull is enabled, so the list is never reloaded from the top on this
		// screen.
		pull.disableScroolDown();
	}

	@Override
	protected void setListener() {
		super.setListener();
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// With no more pages, the spinner must be stopped here because no request will
				// come back to end it.
				if (isMore)
					getSupplicationWall();
				else {
					Utility.showToast(context, "已加载全部数据");
					pull.onFooterRefreshComplete();
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_myqifudeng;
	}
}
