/*
 * Shows a paged list of friend-circle posts with pull-to-refresh, an optional banner pager as the
 * list header, and a compose button. Every list request goes through DataMgr.getDate with the
 * shared handler, and the handler parses the JSON reply into dataList, the same list the adapter
 * displays. The handler, the refresh listeners and onActivityResult all share page, isMore and
 * dataList. onCreate must run findViews first, because findViews calls initDate, and initDate
 * creates the adapter and list before the first request that the handler fills.
 */
package com.zendetix.listfate.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.adapter.FriendCircleAdapter;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.GuanggaoInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.service.MyReceiver;
import com.zendetix.listfate.base.view.ExitDialog;
import com.zendetix.listfate.base.view.MyCenterDialog;
import com.zendetix.listfate.base.view.MyViewPager;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class FriendCircleActivity extends Activity implements
		View.OnClickListener {
	View title_write;
	PullToRefreshView pull;
	ListView listView;
	private Activity context;
	private FriendCircleAdapter adapter;
	private ArrayList<FriendCircleInfo> dataList;
	private ProgressDialog progressDialog;
	/**
	 * One-based number of the next page to request. It is incremented only after a reply parses,
	 * and reset to 1 by header refresh, the 9000/9001 messages and a successful compose result.
	 */
	private int page = 1;
	private int page_size = 10;
	private SharedHelper sh;
	/**
	 * True only when the last page came back full, so the footer refresh knows whether to ask for
	 * another page.
	 */
	private boolean isMore = true;
	/** 举报用 **/
	private MyCenterDialog myCenterDialog;
	private BaseApplication app;
	MyReceiver myReceiver;
	MyViewPager viewPager;

	/**
	 * Receives network replies as well as messages from the adapter (100, 101). Any message first
	 * dismisses the loading dialog, so the dialog never outlives the first reply.
	 */
	Handler handler = new Handler() {
		int itemPosition;

		@Override
		public void dispatchMessage(android.os.Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
				// A reply without a "list" array makes ja null, so ja.length() throws. The catch
				// below then shows the generic failure toast and leaves page unchanged.
				if (msg.obj != null) {
					try {
						ArrayList<FriendCircleInfo> array = new ArrayList<FriendCircleInfo>();
						JSONObject joo = new JSONObject(msg.obj.toString());
						JSONArray ja = joo.optJSONArray("list");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							String tid = jo.optString("tid");
							String authorid = jo.optString("authorid");
							String constellation = jo.optString("constellation");
							String dateline = jo.optString("dateline");
							String views = jo.optString("views");
							String replies = jo.optString("replies");
							String displayorder = jo.optString("displayorder");
							String context = jo.optString("context");
							String is_delete = jo.optString("is_delete");
							String is_top = jo.optString("is_top");
							String is_zan = jo.optString("is_support");
							String reply_count = jo.optString("reply_count");
							String support_count = jo
									.optString("support_count");
							JSONArray image_urls = jo
									.optJSONArray("image_urls");
							ArrayList<String> urls = new ArrayList<String>();
							if (image_urls != null) {
								for (int j = 0; j < image_urls.length(); j++) {
									// Each image entry is cast to String. A non-string element
									// throws here and aborts the whole page through the same
									// catch.
									String url = (String) image_urls.get(j);
									urls.add(url);
								}
							}
							FriendCircleInfo info = new FriendCircleInfo();
							info.setTid(tid);
							info.setAuthorid(authorid);
							info.setIs_top(is_top);
							JSONObject user_info = jo.optJSONObject("user_info");
							// Sex defaults to "1" when the post has no user_info object, and in
							// that case the name is never set.
							String sex = "1";
							if (user_info != null) {
								String nick_name = user_info.optString("nick_name");
								info.setName(nick_name);
								sex = user_info.optString("sex");
							}
							info.setSex(sex);
							info.setXingzuo(constellation);
							info.setTime(dateline);
							info.setPinglun(reply_count);
							info.setZan(support_count);
							info.setIs_zan(is_zan);
							info.setContent(context);
							info.setUrls(urls);
							array.add(info);
						}
						// With page_size 10, a reply of 10 items keeps isMore true. A reply of 7
						// sets it false, so the next footer pull only shows the "all loaded"
						// toast.
						if (array.size() == page_size) {
							isMore = true;
						} else {
							isMore = false;
						}
						// Page 1 replaces the list and later pages append to it. The following
						// page++ makes the next footer request fetch the page after this one.
						if (page == 1) {
							dataList.clear();
						}
						dataList.addAll(array);
						adapter.notifyDataSetChanged();
						page++;
					} catch (Exception e) {
						e.printStackTrace();
						Utility.showToast(context, "获取数据失败");
					}
				}
				break;
			case 3:// 访问网络失败的方法
				pull.onFooterRefreshComplete();
				pull.onHeaderRefreshComplete();
				// Shows the server's text when it is non-blank, otherwise the generic failure
				// message.
				if (msg.obj != null
						&& !Utility.isBlank(msg.obj.toString()))
					Utility.showToast(context, msg.obj.toString());
				else
					Utility.showToast(context, "获取数据失败");
				break;
			case 100:
				// The position is kept in a field because the dialog below is built once. Its
				// click listener reads itemPosition at click time, not its value when the dialog was
				// created.
				itemPosition = msg.arg1;
				// An is_jubao value of "1" marks a post the user has already reported, so the
				// dialog is not offered again.
				String is_jubao = ((FriendCircleInfo) adapter.getDataList().get(itemPosition)).getIs_jubao();
				if ("1".equals(is_jubao)) {
					Utility.showToast(context, "您已经举报过了");
				} else {
					if (myCenterDialog == null) {
						String[] data = { "举报" };
						myCenterDialog = new MyCenterDialog(
								context,
								"请选择您的操作",
								-1,
								data,
								new MyCenterDialog.MyCenterDialogItemClick() {

									@Override
									public void ontItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Utility.showToast(context, "举报:" + itemPosition);
										((FriendCircleInfo) adapter.getDataList().get(itemPosition))
												.setIs_jubao("1");
										adapter.notifyDataSetChanged();
									}
								});
					}
					myCenterDialog.show();
				}
				break;
			case 101:
				// Only records the position, without opening any dialog.
				itemPosition = msg.arg1;
				break;
			case 9000:
				// 9000 and 9001 are handled identically: clear the list, reset to page 1 and
				// reload from the start.
				dataList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDate();
				break;
			case 9001:
				dataList.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getDate();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friend);
		context = this;
		sh = SharedHelper.getInstance(context);
		app = (BaseApplication) getApplication();
		// The receiver is given the handler and registered for the login and logout actions.
		// onDestroy unregisters it.
		myReceiver = new MyReceiver(handler);
		IntentFilter filter = new IntentFilter("LOGOUT_ACTION");
		filter.addAction("LOGIN_ACTION");
		registerReceiver(myReceiver, filter);
		// Must run before the next line, since findViews assigns title_write. It also starts the
		// first load through initDate.
		findViews();
		title_write.setOnClickListener(this);
	}

	private void findViews() {
		title_write = findViewById(R.id.view_friend_write);
		pull = (PullToRefreshView) findViewById(R.id.act_friend_pull);
		listView = (ListView) findViewById(R.id.act_friend_listView);
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting page to 1 makes the handler clear the old list when the reply arrives,
				// instead of appending to it.
				page = 1;
				getDate();
			}
		});
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (isMore) {
					getDate();
				} else {
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "已加载全部数据");
				}
			}
		});
		initDate();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 9000:
			Log.i("iii", "接受到推出登陆的广播");
			dataList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getDate();
			break;
		case 9001:
			Log.i("iii", "接受到登录成功的广播");
			dataList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getDate();
			break;
		case R.id.view_friend_write:
			// A blank FTE_ID means no logged-in user, so the login screen opens instead. Otherwise
			// compose opens with request code 2, whose OK result reloads page 1.
			String userId = SharedHelper.getInstance(context).getString(
					"FTE_ID");
			if (!Utility.isBlank(userId)) {
				Intent intent = new Intent(context, ReleaseActivity.class);
				startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.view_friend_titleRight:// 星聊
			Intent intent = new Intent(context, StarChatActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void initDate() {
		// The banner header is added only when DataMgr.list has entries. It is added before
		// setAdapter below, an order that older ListView versions require.
		if (DataMgr.list != null && DataMgr.list.size() != 0) {
			View inflate = LayoutInflater.from(context).inflate(
					R.layout.view_my_viewpager, null, false);
			viewPager = (MyViewPager) inflate
					.findViewById(R.id.act_friend_viewPager);
			viewPager.setUrls(DataMgr.list);
			viewPager.setPageClickListener(new MyViewPager.MyViewPageClickLintener() {

				@Override
				public void pageClickListener(View v) {
					GuanggaoInfo tag = (GuanggaoInfo) v.getTag();
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", tag.getUrl());
					intent.putExtra("title", tag.getTitle());
					startActivity(intent);
				}
			});
			listView.addHeaderView(inflate);
		}
		// The adapter holds this same list object, so the handler's clear and addAll show up after
		// notifyDataSetChanged.
		dataList = new ArrayList<FriendCircleInfo>();
		adapter = new FriendCircleAdapter(context, dataList, handler, false);
		listView.setAdapter(adapter);
		progressDialog = ProgressDialog.show(context, "", "");
		// Cancelable, so the user can dismiss it with back; the handler also dismisses it on any
		// message.
		progressDialog.setCancelable(true);
		getDate();
	}

	private void getDate() {
		// Both paging values are sent as strings, for example page "2" and page_size "10".
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("page_size", page_size + "");
		DataMgr.getInstance(context).getDate(HttpHelper.FRIEND_CIRCLE_LIST,
				params, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 marks the item at the adapter's click index as reported. Code 2 reloads from
			// page 1. Code 3 copies the like state and the like and comment counts from the
			// returned post onto the list entry with the same tid.
			if (requestCode == 1) {
				int clickIndex = adapter.getClickIndex();
				((FriendCircleInfo) adapter.getDataList().get(clickIndex)).setIs_jubao("1");
				adapter.notifyDataSetChanged();
			} else if (requestCode == 2) {
				page = 1;
				getDate();
			} else if (requestCode == 3) {
				// Code 3 relies on the result intent carrying a FriendCircleInfo extra, since fc
				// is dereferenced without a check.
				FriendCircleInfo fc = (FriendCircleInfo) data
						.getSerializableExtra("FriendCircleInfo");
				List<?> items = adapter.getDataList();
				for (Object obj : items) {
					FriendCircleInfo info = (FriendCircleInfo) obj;
					if (info.getTid().equals(fc.getTid())) {
						info.setIs_zan(fc.getIs_zan());
						info.setZan(fc.getZan());
						info.setPinglun(fc.getPinglun());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// app.acts tracks live activities. This one is added at most once per resume and removed
		// in onDestroy, and the back-key exit finishes everything in it.
		if (!app.acts.contains(this)) {
			app.acts.add(this);
		}
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (app.acts.contains(this)) {
			app.acts.remove(this);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If exit_isShow is not "1", the ExitDialog is shown and the key is consumed. If it is
			// "1", every tracked activity that is not already finishing is finished and the
			// process ends with System.exit(0). So the super call below runs only for other keys.
			String exit_isShow = sh.getString("exit_isShow");
			if (!"1".equals(exit_isShow)) {
				ExitDialog dialog = new ExitDialog(this);
				dialog.show();
				return true;
			} else {
				if (app.acts != null && app.acts.size() != 0) {
					for (Activity act : app.acts) {
						if (act != null && !act.isFinishing()) {
							act.finish();
						}
					}
				}
				System.exit(0);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
