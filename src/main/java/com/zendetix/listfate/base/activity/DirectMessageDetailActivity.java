/*
 * Shows one private-message conversation and lets the user reply in it. initData creates the list,
 * adapter and progress dialog, reads to_id and lid from the launching intent, then asks for the
 * first page of history. Each header pull asks for the next page of older messages, which the
 * shared handler inserts at the top of the list. Sending posts the input text, and the same
 * handler appends it at the bottom on success. findView must run before initData, because initData
 * and the handler use the views it looks up, and the dialog must exist before any reply arrives.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.MessageAdapter;
import com.zendetix.listfate.base.entity.DirectInfo;
import com.zendetix.listfate.base.entity.MessageInfo;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信详情
 */
public class DirectMessageDetailActivity extends BlueTitleActivity {

	/**
	 * Only the header pull is used; it loads older history, and pulling up from the bottom is
	 * turned off in findView.
	 */
	private PullToRefreshView pull;
	private ListView lv;
	private MessageAdapter adapter;
	/**
	 * Backs the adapter: history pages are added at index 0 and sent messages are appended at the
	 * end.
	 */
	private List<MessageInfo> list;

	private ViewGroup inputLayout;
	private EditText et_content;
	private Button bt_submit;

	/**
	 * Conversation key from the intent; requests use it only while to_id is blank, and a result is
	 * set after sending only when it is present.
	 */
	private String lid;
	/**
	 * May start blank; the handler fills it from the first history message sent by someone other
	 * than the current user.
	 */
	private String to_id;

	private ProgressDialog dialog;
	private int page_size = 10;
	private int page = 1;
	/**
	 * Example: a reply with 10 items keeps this true and moves page to 2, while 7 items set it
	 * false, so the next pull only shows a toast.
	 */
	private boolean isMore = true;

	@Override
	protected String getWinTitle() {
		return "私信";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_direct_detail;
	}


	protected void findView() {
		super.findView();
		pull = (PullToRefreshView) findViewById(R.id.act_direct_pull);
		pull.disableScroolUp();
		pull.setHeader_refresh_text("下拉查看历史记录");
		lv = (ListView) findViewById(R.id.act_direct_listView);
		inputLayout = (ViewGroup) findViewById(R.id.act_direct_inputLayout);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
	}
	
	protected void setListener() {
		super.setListener();
		
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if(isMore){
					getDirectMessage();
				}else{
					pull.onHeaderRefreshComplete();
					Utility.showToast(context, "没有更多数据了");
				}
			}
		});

		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the send request starts.
				Utility.closeSoftInputMethod(context);
				addDirectMessage();
			}
		});
	}


	/**
	 * Receives results for history requests. It also receives the send's reply, 100 on success or
	 * 101 on failure. Every message hides the dialog and ends the header refresh, so the dialog must
	 * exist before anything arrives.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			pull.onHeaderRefreshComplete();
			switch (msg.what) {
			case 1:// 获取私信
				// The current user's id tells the user's own messages apart from the partner's
				// when roles are set below.
				String userid = sh.getString("userId");
				try {
					JSONObject j = new JSONObject(msg.obj.toString());
					JSONArray ja = j.optJSONArray("list");
					ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
					// If "list" is missing, ja is null; the exception is caught below, and the
					// list and page stay as they were.
					for(int i = 0; i < ja.length(); i++){
						JSONObject jo = ja.optJSONObject(i);
						jo.optString("id");
						String lid = jo.optString("lid");
						String context = jo.optString("context");
						String dateline = jo.optString("dateline");
						String is_read = jo.optString("is_read");
						String from_id = jo.optString("from_id");
						JSONObject joo = jo.optJSONObject("from_user_info");
						// Without from_user_info the sender defaults to sex "1" and an empty name;
						// a blank nick_name falls back to user_name.
						String sex = "1";
						String nick_name = "";
						if(joo != null){
							sex = joo.optString("sex");
							nick_name = joo.optString("nick_name");
							if(Utility.isBlank(nick_name)){
								nick_name = joo.optString("user_name");
							}
						}
						// Once to_id is known, later history and send requests use it instead of
						// lid.
						if(!userid.equals(from_id) && Utility.isBlank(to_id)){
							DirectMessageDetailActivity.this.to_id = from_id;
						}

						MessageInfo info = new MessageInfo();
						info.setId(lid);
						info.setContent(context);
						info.setSpeak_time(dateline);
						info.setUid(from_id);
						info.setIs_read(is_read);
						info.setName(nick_name);
						info.setSex(sex);
						// Role "0" marks the user's own messages and "1" marks the partner's.
						if(from_id.equals(sh.getString("userId"))){
							info.setSpeaker_role("0");
						}else{
							info.setSpeaker_role("1");
						}

						infos.add(info);
					}

					if (infos.size() != page_size) {
						isMore = false;
					} else {
						isMore = true;
					}

					// 添加到列表第一位
					list.addAll(0, infos);
					adapter.notifyDataSetChanged();
					// Only after the first page does the list jump to its last item; older pages
					// are just inserted above.
					if(DirectMessageDetailActivity.this.page == 1){
						lv.setSelection(list.size() - 1);
					}
					// page advances only after a reply parses, so a failed parse makes the next
					// pull ask for the same page again.
					page++;

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 100:
			case 101:
				// 101 shows the error text and keeps the message in the input; only 100 echoes it.
				if(msg.what == 101){
					if(msg.obj == null || Utility.isBlank(msg.obj.toString())){
						Utility.showToast(context, "发送失败");
					}else{
						Utility.showToast(context, msg.obj.toString());
					}
					break;
				}
				// Seconds since the epoch, stored as text in both the list item and the result.
				long time = (new Date()).getTime()/1000;
				MessageInfo info = new MessageInfo();
				// The echoed text is read from the input when the reply arrives, which is why the
				// field is cleared only at the end of this branch.
				info.setContent(et_content.getText().toString());
				info.setSpeak_time(time + "");
				info.setSex(sh.getString("userInfo_sex"));
				info.setUid(sh.getString("userId"));
				info.setSpeaker_role("0");
				// Falls back to the stored username when no nickname is saved.
				String nicheng = sh.getString("userInfo_nicheng");
				if(Utility.isBlank(nicheng)){
					nicheng = sh.getString("username");
				}
				info.setName(nicheng);

				list.add(info);
				adapter.notifyDataSetChanged();

				lv.setSelection(list.size() - 1);

				// The launching activity gets a DirectInfo for the sent message only when this
				// screen was opened with a lid.
				if(!Utility.isBlank(lid)){
					DirectInfo directInfo = new DirectInfo();
					directInfo.setNick_name(nicheng);
					directInfo.setDateline(time + "");
					directInfo.setSex(sh.getString("userInfo_sex"));
					directInfo.setContext(et_content.getText().toString());
					directInfo.setLid(lid);
					directInfo.setFrom_id(sh.getString("userId"));
					directInfo.setTo_id(to_id);
					Intent data = new Intent();
					data.putExtra("MessageInfo", directInfo);
					setResult(RESULT_OK, data);
				}

				et_content.setText("");
				break;
				
			// A failed history request leaves page and isMore unchanged.
			case 3:// 失败
				if(msg.obj == null || Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, "获取数据失败！");
				}else{
					Utility.showToast(context, msg.obj.toString());
				}
				
				break;

			default:
				break;
			}
		}

	};

	protected void initData() {
		super.initData();
		// The list and adapter exist before the first request, so the handler always has something
		// to add to.
		list = new ArrayList<MessageInfo>();
		adapter = new MessageAdapter(context, list);
		lv.setAdapter(adapter);
		
		// Created once and shown right away; later history requests show it again, and the handler
		// dismisses it.
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);

		Intent intent = getIntent();
		to_id = intent.getStringExtra("to_id");
		lid = intent.getStringExtra("lid");
		getDirectMessage();
	}

	/**
	 * 获取私信
	 */
	private void getDirectMessage() {
		// Without a network the request is skipped and the pull ends, so page is unchanged.
		if (!Utility.isNetworkConnected(context)) {
			pull.onHeaderRefreshComplete();
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		} else {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			AjaxParams params = new AjaxParams();
			// to_id wins over lid; if both are blank, only the paging values are sent.
			if(!Utility.isBlank(to_id)){
				params.put("to_id", to_id);
			}else if(!Utility.isBlank(lid)){
				params.put("lid", lid);
			}
			params.put("page", page + "");
			params.put("page_size", page_size + "");
			DataMgr.getInstance(context).getDate(
					HttpHelper.PRIVATE_MESSAGE_DETAIL, params, handler);
		}

	}

	/**
	 * 发送消息
	 */
	private void addDirectMessage() {
		String content = et_content.getText().toString();
		// A blank message is dropped silently, with no toast.
		if (Utility.isBlank(content)) {// 私信内容为空时，不执行操作
			return;
		}
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		} else {
			// The reply comes back as 100, which echoes the message, or as 101 on failure.
			AjaxParams params = new AjaxParams();
			if(!Utility.isBlank(to_id)){
				params.put("to_id", to_id);
			}else if(!Utility.isBlank(lid)){
				params.put("lid", lid);
			}
			// The text goes under "context", the same key that history messages are read from.
			params.put("context", content);
			DataMgr.getInstance(context).getDate(HttpHelper.PRIVATE_MESSAGE_ADD,
					params, handler, 100, 101);

		}

	}

}
