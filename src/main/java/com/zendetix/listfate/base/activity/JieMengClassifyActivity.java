/*
 * Shows a paged list of dream-interpretation entries for the category id passed in the intent,
 * loading further pages when the footer is pulled up; pull-down refresh is turned off. getDate
 * checks the network, shows a progress dialog and requests the current page. Its callback parses
 * the JSON, appends entries to the shared list and posts code 1 or 3 to the handler. The handler
 * closes the dialog, ends a footer load if one started it, and either pushes the list to the
 * adapter or shows an error toast. Tapping an entry opens JieMengDetailActivity with it.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.JieMengAdapter;
import com.zendetix.listfate.base.entity.HttpResultInterface;
import com.zendetix.listfate.base.entity.JieMengInfo;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周公解梦 分类列表
 */
public class JieMengClassifyActivity extends BaseActivity {

	@ViewInject( id = R.id.act_jiemeng_listview)
	ListView listview;
	@ViewInject( id = R.id.act_jiemengClass_name)
	TextView tv_name;

	@ViewInject( id = R.id.act_jiemeng_pull)
	PullToRefreshView pull;

	private JieMengAdapter adapte;
	private List<HttpResultInterface> list;

	/**
	 * This value is both the request size and the last-page test: a reply with fewer than 10 items
	 * ends paging.
	 */
	private int page_num = 10;// 每页显示的条数
	/**
	 * Starts at 1 and advances only after a full page arrives.
	 */
	private int page = 1;// 当前页数

	private String title;
	private String cid; // 分类id

	/**
	 * Set only by the footer listener, and cleared by the handler or by the no-network branch of
	 * getDate.
	 */
	private boolean isRefresh = false;// 是否是上拉加载动作

	@Override
	protected int getLayoutId() {
		return R.layout.act_jiemengclass;
	}

	@Override
	protected void initData() {
		super.initData();
		setTitle("周公解梦", R.drawable.ic_jiemeng);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		cid = intent.getStringExtra("cid");

		tv_name.setText(title);
		pull.disableScroolDown(); // 禁用下拉刷新

		list = new ArrayList<HttpResultInterface>();

		// The adapter is built on the same list that the callback appends to. The handler then
		// passes it back through setDataList.
		adapte = new JieMengAdapter(context, list, false);
		listview.setAdapter(adapte);

		getDate(cid);
	}

	private void getDate(String id) {

		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
			// No reply will come to end a footer load, so it ends here.
			pull.onFooterRefreshComplete();
			isRefresh = false;
			return;
		}

		// A new dialog is created on each call and stored in the field that the handler dismisses.
		// The no-network branch returns before this line.
		dialog = ProgressDialog.show(context, null, "加载中,请稍后...");

		HttpHelper h = new HttpHelper(context, new BaseHttpHelper.RequestCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					Log.i("iii", response);
					// A blank response, bad JSON and onFailure all post code 3 with no obj, so the
					// handler shows its generic text.
					if (!Utility.isBlank(response)) {
						JSONObject jo = new JSONObject(response);
						String msg;
						String result = jo.optString("result");
						if ("0".equals(result)) {
							ArrayList<HttpResultInterface> infos = Utility
									.String2List(jo.optString("data"),
											JieMengInfo.class);
							// Example: if page 1 returns 10 items, page becomes 2 for the next
							// footer load. If it returns 7, page stays at 1 and pull-up is
							// disabled, so no further load is triggered.
							if (infos.size() < page_num) {
								pull.disableScroolUp(); // 最后一页，禁用上滑刷新
							} else {
								page++;
							}

							if (infos.size() != 0) {
								// The list only grows across pages and is never cleared here.
								list.addAll(infos);
							}
							// 空页也要通知，以关闭加载框
							handler.sendEmptyMessage(1);

						} else {
							// 显示错误信息
							msg = jo.optString("msg");
							// The server's msg goes in obj so the handler can show it in place of
							// the generic text.
							Message m = new Message();
							m.what = 3;
							m.obj = msg;
							handler.sendMessage(m);
						}
					} else {
						// 服务器异常
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 服务器异常
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(int paramInt) {
				handler.sendEmptyMessage(3);

			}

		});

		// The page sent is the current value, which advanced only if the previous reply was full.
		AjaxParams params = new AjaxParams();
		params.put("cid", id);
		params.put("page", String.valueOf(page));
		params.put("page_num", String.valueOf(page_num));

		h.getZhouGongJieMengClassify(params);
	}

	@Override
	protected void setListener() {
		super.setListener();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list was parsed with JieMengInfo.class, which is what allows this cast.
				JieMengInfo info = (JieMengInfo) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(context,
						JieMengDetailActivity.class);
				// The detail title joins the category and entry titles, e.g. "A" and "B" give "A -
				// B".
				intent.putExtra("title", title + " - " + info.getTitle());
				intent.putExtra("JieMengInfo", info);
				startActivity(intent);
			}
		});

		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The flag is set before loading so whichever path ends the request also ends the
				// footer animation.
				isRefresh = true;
				getDate(cid);
			}
		});

	}

	private ProgressDialog dialog;

	Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			// Closes the dialog created by the getDate call that produced this message.
			dialog.dismiss();

			if (isRefresh) {
				pull.onFooterRefreshComplete();
				isRefresh = false;
			}

			switch (msg.what) {
			case 1: // 成功
				// Passes the whole accumulated list, not just the newest page.
				adapte.setDataList(list);
				break;
			case 3:
				if (msg.obj != null && !Utility.isBlank(msg.obj.toString()))
					Utility.showToast(context, msg.obj.toString());
				else
					Utility.showToast(context, "获取数据失败");
				break;

			}
		}

	};

}
