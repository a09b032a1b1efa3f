/*
 * Lists the user's private-message conversations in pages of ten and opens a detail screen for a
 * tapped row. initData fetches page 1 with a progress dialog, and footer pulls fetch later pages
 * while isMore holds. The handler parses each reply into DirectInfo rows and appends them to list.
 * toDetail records the tapped position in checked and starts the detail screen for a result.
 * onActivityResult then replaces the row at that position with the updated DirectInfo the detail
 * screen returns.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.DirectAdapter;
import com.zendetix.listfate.base.entity.DirectInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我收到的私信
 * */
public class DirectMessageActivity extends BlueTitleActivity {

	private ProgressDialog dialog;
	private PullToRefreshView pull;
	private ListView lv;
	private List<DirectInfo> list;
	private DirectAdapter adapter;
	private int page_size = 10;
	private int page = 1;
	private boolean isMore = true;
	/**
	 * Position of the row last opened, read back in onActivityResult to find which row to replace.
	 */
	private int checked = 0;

	@Override
	protected String getWinTitle() {
		return "我收到的私信";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_direct_message;
	}

	@Override
	protected void findView() {
		super.findView();
		pull = (PullToRefreshView) findViewById(R.id.act_direct_pull);
		pull.disableScroolDown();
		lv = (ListView) findViewById(R.id.act_direct_listView);
	}

	@Override
	protected void setListener() {
		super.setListener();
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (!isMore) {
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "没有更多数据了");
				} else {
					getDirect();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DirectInfo info = (DirectInfo) parent.getItemAtPosition(position);
				toDetail(position,info);
			}
		});
	}

	/**
	 * @param checked 选中的position
	 * @param info 选中的item
	 * */
	public void toDetail(int checked, DirectInfo info) {
		this.checked = checked;
		Intent intent = new Intent(context, DirectMessageDetailActivity.class);
		intent.putExtra("lid", info.getLid());
		String userid = sh.getString("userId");
		String from_id = info.getFrom_id();
		String to_id = "";
		// Picks the other party in the conversation: if the current user is from_id, the target is
		// to_id, otherwise from_id. For example, with userId 5, from_id 5 and to_id 9 give 9, and
		// from_id 9 also gives 9.
		if (userid.equals(from_id)) {
			to_id = info.getTo_id();
		} else {
			to_id = info.getFrom_id();
		}
		intent.putExtra("to_id",to_id);
		
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1 updates the list; leaving the detail screen without a
		// result keeps the row as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				DirectInfo info = (DirectInfo) data.getSerializableExtra("MessageInfo");
				// Removing and then inserting at the same index replaces the row in place and
				// keeps the order of the other rows.
				list.remove(checked);
				list.add(checked, info);
				adapter.setDataList(list);
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();
		list = new ArrayList<DirectInfo>();
		adapter = new DirectAdapter(context, list);
		lv.setAdapter(adapter);
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getDirect();
	}

	/**
	 * page is read at call time, so each request asks for the page after the last one that was
	 * parsed.
	 */
	private void getDirect() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("page_size", page_size + "");
		DataMgr.getInstance(context).getDate(HttpHelper.PRIVATE_MESSAGE_LIST,
				params, handler);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject j = new JSONObject(msg.obj.toString());
					JSONArray ja = j.optJSONArray("list");
					ArrayList<DirectInfo> infos = new ArrayList<DirectInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						String id = jo.optString("id");
						String from_id = jo.optString("from_id");
						String to_id = jo.optString("to_id");
						// This local variable shadows the activity's context inside the loop and
						// holds the latest message text from end_context.
						String context = jo.optString("end_context");
						// update_time is stored as the row's dateline, so each row carries the
						// time of the conversation's last update.
						String dateline = jo.optString("update_time");
						JSONObject joo = jo.optJSONObject("from_user_info");
						String sex = "1";
						String nick_name = "";
						if (joo != null) {
							sex = joo.optString("sex");
							nick_name = joo.optString("nick_name");
							// Falls back to user_name when the nickname is blank.
							if (Utility.isBlank(nick_name)) {
								nick_name = joo.optString("user_name");
							}
						}
						DirectInfo info = new DirectInfo();
						info.setLid(id);
						info.setFrom_id(from_id);
						info.setTo_id(to_id);
						info.setDateline(dateline);
						info.setContext(context);
						info.setNick_name(nick_name);
						info.setSex(sex);
						infos.add(info);
					}
					// With page_size 10, a full page of 10 keeps paging on; any shorter page,
					// including an empty one, stops it.
					if (infos.size() != page_size) {
						isMore = false;
					} else {
						isMore = true;
					}
					pull.onFooterRefreshComplete();
					list.addAll(infos);
					adapter.notifyDataSetChanged();
					// page advances only after the rows are added, so a parse failure requests the
					// same page again.
					page++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				pull.onFooterRefreshComplete();
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "获取数据失败！");
				}
			default:
				break;
			}
		};
	};
}
