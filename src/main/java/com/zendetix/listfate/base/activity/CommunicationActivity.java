/*
 * Shows a paged list of received requests, ten entries per page. initData builds an empty list and
 * adapter, opens a progress dialog and fetches page 1; pulling up the footer fetches the next page
 * while isMore is true. The handler parses each entry of the reply's list array into a
 * CommunicationInfo, appends the new entries to the shared list and refreshes the adapter. page,
 * page_size and isMore carry the paging state between requests.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.CommunicationAdapter;
import com.zendetix.listfate.base.entity.CommunicationInfo;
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

public class CommunicationActivity extends BlueTitleActivity {

	private ProgressDialog dialog;
	private PullToRefreshView pull;
	private ListView lv;
	private List<CommunicationInfo> list;
	private CommunicationAdapter adapter;
	private String id;
	/**
	 * Also the test for more pages: any reply whose entry count differs from this value ends
	 * paging.
	 */
	private int page_size = 10;
	/**
	 * Number of the next page to request, starting at 1 and advanced only after a reply is parsed.
	 */
	private int page = 1;
	private boolean isMore = true;
	@Override
	protected String getWinTitle() {
		return "求交往";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_communication;
	}

	@Override
	protected void findView() {
		super.findView();
		pull = (PullToRefreshView) findViewById(R.id.act_communication_pull);
		pull.disableScroolDown();
		lv = (ListView) findViewById(R.id.act_communication_listView);
	}

	@Override
	protected void setListener() {
		super.setListener();
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Once isMore is false, no request is sent and the footer spinner is simply
				// closed.
				if (!isMore) {
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "没有更多数据了");
				}else {
					getCommuniction();
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		list = new ArrayList<CommunicationInfo>();
		adapter = new CommunicationAdapter(context, list);
		lv.setAdapter(adapter);
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getCommuniction();
	}

	private void getCommuniction() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("page_size", page_size + "");
		DataMgr.getInstance(context).getDate(HttpHelper.COMMUNICATION_LIST,
				params, handler);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Checked on every reply, because footer loads arrive after the initial dialog has
			// already closed.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject j = new JSONObject(msg.obj.toString());
					JSONArray ja = j.optJSONArray("list");
					ArrayList<CommunicationInfo> infos = new ArrayList<CommunicationInfo>();
					// If the reply has no list array, ja is null and the exception thrown here is
					// caught below, leaving page, isMore and the list unchanged.
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						String id = jo.optString("id");
						String form_id = jo.optString("form_id");
						String to_id = jo.optString("to_id");
						String is_read = jo.optString("is_read");//是否读过此信息
						String dateline = jo.optString("dateline");
						String nick_name = "";
						// Defaults used when form_user_info is absent: sex "1" and an empty
						// nickname.
						String sex = "1";
						JSONObject joo = jo.optJSONObject("form_user_info");
						if (joo != null) {
							sex = joo.optString("sex");
							nick_name = joo.optString("nick_name");
						}
						CommunicationInfo info = new CommunicationInfo();
						info.setId(id);
						info.setForm_id(form_id);
						info.setTo_id(to_id);
						info.setDateline(dateline);
						info.setIs_read(is_read);
						info.setSex(sex);
						info.setNick_name(nick_name);
						infos.add(info);
					}
					// With page_size 10, a page of 10 entries keeps isMore true, while a page of 7
					// (or 0) ends paging.
					if (infos.size() != page_size) {
						isMore = false;
					} else {
						isMore = true;
					}
					// Advanced only on a parsed reply, so a failed request asks for the same page
					// again.
					page++;
					pull.onFooterRefreshComplete();
					list.addAll(infos);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				pull.onFooterRefreshComplete();
				// The server's text is preferred; otherwise a generic failure toast is shown.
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
