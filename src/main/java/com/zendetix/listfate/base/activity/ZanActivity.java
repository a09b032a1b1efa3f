/*
 * Lists the items the user has received, of one kind chosen by the "type" extra: "zan" and
 * "pinglun" share the friend-circle list and adapter, and "zhufu" uses the supplication-wall list
 * and adapter. initData picks the title, backing list and adapter, then getData posts page and
 * page_size to that kind's URL. Replies come back to the shared handler, which parses the JSON
 * array into entities, appends them and advances the page. Pulling the footer loads the next page
 * only while isMore holds. The right title button opens a popup that switches the adapter into
 * delete mode; a 101 message on the handler then deletes a row by index, and a 103 success removes
 * it locally.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.FriendCircleAdapter;
import com.zendetix.listfate.base.adapter.MyBaseAdapter;
import com.zendetix.listfate.base.adapter.SupplicationWallAdapter;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.SupplicationWallInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PopupWindowDelete;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到的赞、评论或祝福列表
 */
public class ZanActivity extends BlueTitleActivity {

	/**
	 * Default title. initData replaces it according to type, and getWinTitle returns whatever it
	 * currently holds.
	 */
	private String title = "收到的赞";
	private PullToRefreshView pull;
	private ListView lv;
	/**
	 * One-based page number. It is advanced only after a page parses, so a failed request is
	 * retried with the same page on the next pull.
	 */
	private int page = 1;
	/**
	 * Also decides whether more pages may exist: only a reply holding exactly this many items
	 * keeps isMore true.
	 */
	private int page_size = 5;
	private ProgressDialog dialog;

	private MyBaseAdapter adapter;
	private List<FriendCircleInfo> list_CircleInfo;
	private List<SupplicationWallInfo> list_SupplicationWallInfo;
	private String type;
	private PopupWindowDelete pop;

	@Override
	protected String getWinTitle() {
		return title;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_zan;
	}

	@Override
	protected void findView() {
		super.findView();
		pull = (PullToRefreshView) findViewById(R.id.act_zan_pull);
		pull.disableScroolDown();
		lv = (ListView) findViewById(R.id.act_zan_listView);
	}

	@Override
	protected void setListener() {
		super.setListener();
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// With no more data, the refresh is closed right away and a toast shown, without
				// any request.
				if (!isMore) {
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "没有更多数据了");
				} else {
					getData();
				}

			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		type = getIntent().getStringExtra("type");
		// "zan" and "pinglun" differ only in title; both use FriendCircleInfo rows.
		if ("zan".equals(type)) {
			title = "收到的赞";
			list_CircleInfo = new ArrayList<FriendCircleInfo>();
			adapter = new FriendCircleAdapter(context, list_CircleInfo, handler);
		} else if ("pinglun".equals(type)) {
			title = "收到的评论";
			list_CircleInfo = new ArrayList<FriendCircleInfo>();
			adapter = new FriendCircleAdapter(context, list_CircleInfo, handler);
		} else if ("zhufu".equals(type)) {
			title = "收到的祝福";
			list_SupplicationWallInfo = new ArrayList<SupplicationWallInfo>();
			adapter = new SupplicationWallAdapter(context,
					list_SupplicationWallInfo, handler);
			((SupplicationWallAdapter) adapter).setShow(false);
		}
		lv.setAdapter(adapter);
		// The progress dialog is shown before the first request; the handler dismisses it on
		// whatever message arrives first.
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getData();
	}

	private void getData() {
		String url = null;
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("page_size", page_size + "");
		if ("zhufu".equals(type)) {
			url = HttpHelper.USER_ZHU_FU;
		} else if ("zan".equals(type)) {
			url = HttpHelper.USER_ZAN;
		} else if ("pinglun".equals(type)) {
			url = HttpHelper.USER_PING_LUN;
		}

		// The handler treats what 1 as success, with a JSON array text in obj, and what 3 as
		// failure.
		DataMgr.getInstance(context).getDate(url, params, handler);
	}

	/**
	 * Row index saved by case 101 and reused by case 103, so the row is removed locally only after
	 * the server confirms the delete.
	 */
	private int position;

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Every message dismisses the dialog, including delete results.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// This outer catch swallows exceptions from any case, such as an out-of-range index in
			// 101 or 103.
			try {
				switch (msg.what) {
				case 1:
					pull.onFooterRefreshComplete();
					if (msg.obj != null) {
						try {
							// Inside the loop, the locals named type and context hide the
							// activity's fields, so setType and setContext receive the JSON
							// values.
							if ("zhufu".equals(type)) {
								JSONArray ja = new JSONArray(msg.obj.toString());
								List<SupplicationWallInfo> list = new ArrayList<SupplicationWallInfo>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									String id = j.optString("id");
									String address = j.optString("address");
									String type = j.optString("type");
									String context = j.optString("context");
									String light_id = j.optString("light_id");
									String is_delete = j.optString("is_delete");
									String dateline = j.optString("dateline");
									String authorid = j.optString("authorid");
									String is_anonymity = j
											.optString("is_anonymity");

									JSONObject user_info = j
											.optJSONObject("user_info");
									// When user_info is missing, the nickname, username and sex
									// stay empty strings.
									String nick_name = "";
									String user_name = "";
									String sex = "";
									if (user_info != null) {
										nick_name = user_info
												.optString("nick_name");
										user_name = user_info
												.optString("user_name");
										sex = user_info.optString("sex");
									}

									JSONArray image_urls = j
											.optJSONArray("image_urls");
									ArrayList<String> urls = new ArrayList<String>();
									if (image_urls != null
											&& image_urls.length() != 0) {
										for (int u = 0; u < image_urls
												.length(); u++) {
											String url = image_urls
													.optString(u);
											urls.add(url);
										}
									}

									String is_benediction = j
											.optString("is_benediction");

									ArrayList<String> benediction = new ArrayList<String>();
									JSONArray benedictionArray = j
											.optJSONArray("benediction");

									// Each blesser's from_id becomes an avatar image URL. A
									// missing array gives an empty list.
									for (int k = 0; benedictionArray != null && k < benedictionArray.length(); k++) {
										JSONObject blesser = benedictionArray.optJSONObject(k);
										String from_id = blesser.optString("from_id");
										String url = "http://files.example/app/upload/avatar/avatar_"
												+ from_id + ".jpg";
										benediction.add(url);
									}
									String benediction_count = j
											.optString("benediction_count");

									SupplicationWallInfo info = new SupplicationWallInfo();

									info.setId(id);
									info.setAddress(address);
									info.setType(type);
									info.setSex(sex);
									info.setNick_name(nick_name);
									info.setUserName(user_name);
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
									list.add(info);

								}
								// For example, 5 items with page_size 5 keeps isMore true, so the
								// next pull asks for page+1; 3 items stops further requests.
								if (page_size == list.size()) {
									isMore = true;
								} else {
									isMore = false;
								}
								// Items are appended only after the whole array parses, so a bad
								// entry adds nothing from that page.
								list_SupplicationWallInfo.addAll(list);
								adapter.notifyDataSetChanged();
								page++;

							} else {
								JSONArray ja = new JSONArray(msg.obj.toString());
								List<FriendCircleInfo> list = new ArrayList<FriendCircleInfo>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									String tid = j.optString("tid");
									String authorid = j.optString("authorid");
									String constellation = j.optString("constellation");
									String dateline = j.optString("dateline");
									String views = j.optString("views");
									String replies = j.optString("replies");
									String displayorder = j.optString("displayorder");
									String context = j.optString("context");
									String is_delete = j.optString("is_delete");
									String is_zan = j.optString("is_support");
									String reply_count = j.optString("reply_count");
									String support_count = j.optString("support_count");
									JSONArray image_urls = j.optJSONArray("image_urls");
									ArrayList<String> urls = new ArrayList<String>();
									// A non-string entry makes the cast throw; the inner catch
									// then drops the whole page and shows a failure toast.
									if (image_urls != null) {
										for (int u = 0; u < image_urls
												.length(); u++) {
											String url = (String) image_urls
													.get(u);
											urls.add(url);
										}

									}
									FriendCircleInfo info = new FriendCircleInfo();
									info.setTid(tid);
									info.setAuthorid(authorid);
									// Sex defaults to "1" and the name stays unset when user_info
									// is absent.
									String sex = "1";
									JSONObject jj = j.optJSONObject("user_info");
									if (jj != null) {
										String name = jj.optString("nick_name");
										sex = jj.optString("sex");
										info.setName(name);
									}
									info.setSex(sex);
									info.setXingzuo(constellation);
									info.setTime(dateline);
									info.setPinglun(reply_count);
									info.setZan(support_count);
									info.setIs_zan(is_zan);
									info.setContent(context);
									info.setUrls(urls);

									list.add(info);

								}
								if (list.size() == page_size) {
									isMore = true;
								} else {
									isMore = false;
								}
								list_CircleInfo.addAll(list);
								adapter.notifyDataSetChanged();
								page++;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utility.showToast(context, "获取数据失败！");
						}
					}
					break;
				case 3:
					pull.onFooterRefreshComplete();
					// Shows the server's message when one is present, otherwise a generic failure
					// toast.
					if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "获取数据失败！");
					}
					break;
				// Starts a delete of the row at arg1: friend-circle rows are keyed by tid, wall
				// rows by id. The trailing 103 and 102 passed to getDate are the codes this
				// handler handles as delete success and delete failure.
				case 101:
					AjaxParams params = new AjaxParams();
					position = msg.arg1;
					String url;
					if (!"zhufu".equals(type)) {
						params.put("tid", list_CircleInfo.get(position).getTid());
						url = HttpHelper.FRIEND_CIRCLE_DELETE;
					} else {
						params.put("id", list_SupplicationWallInfo.get(position)
								.getId());
						url = HttpHelper.SUPPLICATION_DELETE;
					}

					// The dialog is shown again during the delete and dismissed when the reply
					// message arrives.
					if (dialog != null) {
						dialog.show();
					}

					DataMgr.getInstance(context).getDate(url, params, handler,
							103, 102);
					break;
				case 102:
					if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "删除失败");
					}
					break;
				// Removes the row recorded in position by case 101 and refreshes the list.
				case 103:
					if (!"zhufu".equals(type)) {
						list_CircleInfo.remove(position);
					} else {
						list_SupplicationWallInfo.remove(position);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Starts true so the first footer pull makes a request.
	 */
	private boolean isMore = true;

	@Override
	protected void rightClick() {
		super.rightClick();
		// The popup is built once and reused on later clicks.
		if (pop == null) {
			pop = new PopupWindowDelete(context, new String[] { "删除" },
					new ItemClickListener());
		}
		pop.showAsDropDown(title_layout);
	}

	/**
	 * Any click in the popup puts the current adapter into delete mode; the cast matches the
	 * adapter type initData created for the same type string.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if ("zhufu".equals(type)) {
				SupplicationWallAdapter wallAdapter = (SupplicationWallAdapter) adapter;
				wallAdapter.setDelete(true);
				wallAdapter.notifyDataSetChanged();
			} else {
				FriendCircleAdapter circleAdapter = (FriendCircleAdapter) adapter;
				circleAdapter.setDelete(true);
				circleAdapter.notifyDataSetChanged();
			}
			pop.dismiss();

		}
	}
}
