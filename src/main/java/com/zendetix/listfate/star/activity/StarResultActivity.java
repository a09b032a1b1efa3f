package com.zendetix.listfate.star.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.BaseActivity2;
import com.zendetix.listfate.base.activity.XZYSResultDetailActivity;
import com.zendetix.listfate.base.adapter.MyBaseAdapter;
import com.zendetix.listfate.base.entity.XZYSResultInfo;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article list screen. The callers hand over the first page in app.list, and the request
 * that fetched it in app.url and app.params; the footer asks for the next page with the same
 * request. Extras: "title" (and "type", which it does not need).
 */
public class StarResultActivity extends BaseActivity2 {

	@ViewInject(id = R.id.act_starResult_pull)
	PullToRefreshView pull;
	@ViewInject(id = R.id.act_xzysResult_listView)
	ListView listView;

	private String title;
	private int page_num = 20;
	private int page = 1;
	private boolean isRefresh = false;

	private List<XZYSResultInfo> list = new ArrayList<XZYSResultInfo>();
	private StarResultAdapter adapter;
	private ProgressDialog dialog;

	@Override
	protected int getLayoutId() {
		return R.layout.act_star_result;
	}

	@Override
	protected void initData() {
		super.initData();
		Intent i = getIntent();
		title = i.getStringExtra("title");
		setTitle(title, R.drawable.img_title_xzys_bg);
		pull.disableScroolDown();

		if (app.list != null) {
			list.addAll(app.list);
		}
		// A short first page is the last one.
		if (list.size() < page_num) {
			pull.disableScroolUp();
		}
		adapter = new StarResultAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		super.setListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XZYSResultInfo info = (XZYSResultInfo) parent.getItemAtPosition(position);
				Intent i = new Intent(context, XZYSResultDetailActivity.class);
				i.putExtra("title", title);
				i.putExtra("XZYSResultInfo", info);
				startActivity(i);
			}
		});

		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				isRefresh = true;
				getDate();
			}
		});
	}

	/**
	 * Asks for the page after the last one shown, with the request that fetched the first page.
	 */
	private void getDate() {
		if (dialog == null) {
			dialog = ProgressDialog.show(context, null, null);
			dialog.setCancelable(true);
		} else {
			dialog.show();
		}
		app.params.put("page", (page + 1) + "");
		DataMgr.getInstance(context).getDate(app.url, app.params, handler);
	}

	/**
	 * what 1 carries the page as a JSON array of articles, what 3 an error text.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (isRefresh) {
				pull.onFooterRefreshComplete();
				isRefresh = false;
			}
			switch (msg.what) {
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, msg.obj.toString());
				} else {
					Utility.showToast(context, "获取数据失败");
				}
				break;
			case 1:
				if (msg.obj == null || Utility.isBlank(msg.obj.toString())) {
					Utility.showToast(context, "获取数据失败");
					return;
				}
				try {
					JSONArray ja = new JSONArray(msg.obj.toString());
					List<XZYSResultInfo> infos = new ArrayList<XZYSResultInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						XZYSResultInfo info = new XZYSResultInfo();
						info.setCid(jo.optString("cid"));
						info.setId(jo.optString("id"));
						info.setTid(jo.optString("tid"));
						info.setTitle(jo.optString("title"));
						info.setCreate_time(jo.optString("create_time"));
						info.setImg_url(jo.optString("img_url"));
						String content = jo.optString("content");
						if (!Utility.isBlank(content) && content.contains("<br />")) {
							content = content.replaceAll("<br />", "");
						}
						info.setContent(content);
						infos.add(info);
					}
					// A full page means there may be more; anything less is the last page.
					if (infos.size() < page_num) {
						pull.disableScroolUp();
					}
					if (infos.size() != 0) {
						page++;
						list.addAll(infos);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utility.showToast(context, "获取数据失败");
				}
				break;
			default:
				break;
			}
		}
	};

	/** One row per article: its title and the day it was published. */
	class StarResultAdapter extends MyBaseAdapter {

		StarResultAdapter() {
			super(StarResultActivity.this, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			XZYSResultInfo info = list.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getTitle());
			String time = info.getCreate_time();
			((TextView) convertView.findViewById(android.R.id.text2)).setText(Utility
					.isBlank(time) ? "" : Utility.getStringTypeDate(time + "000", "yyyy-MM-dd"));
			return convertView;
		}
	}
}
