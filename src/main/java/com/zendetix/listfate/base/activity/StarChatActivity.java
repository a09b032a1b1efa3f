/*
 * Runs a discussion board for each star sign. The chosen sign is restored from SharedHelper, and
 * its messages are fetched through DataMgr. Every server reply arrives at one Handler, which
 * parses it into MessageInfo objects. Each sign keeps its loaded messages in maps and its paging
 * cursor in map_ids, both keyed by star code, so switching back to a sign in the popup reuses its
 * list without a request. Pulling the header down fetches another page and puts it on top, while a
 * post is appended locally only after the reply with what 100. onCreate calls findViews before
 * setViews and initData because both use the views it looks up.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.MessageAdapter;
import com.zendetix.listfate.base.entity.MessageInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyPopupWindow;
import com.zendetix.listfate.base.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 星座热聊
 */
public class StarChatActivity extends Activity implements
		View.OnClickListener {
	private ImageView iv_back;
	private ImageView star_icon;
	private TextView star_name;
	private ViewGroup vg_star;
	private EditText et_content;
	private List<MessageInfo> list;
	private MessageAdapter adapter;
	private String starName = "白羊座";
	private Activity context;
	private SharedHelper sh;
	private ProgressDialog dialog;
	private MessageInfo info;
	private String starCode = "21";
	private MyPopupWindow popupWindow;
	private String[] datas;
	/**
	 * Position of the current sign in datas; it is saved as a string under star_chat_index and
	 * passed to the popup so the same row is marked.
	 */
	private int checked = 0;
	private HashMap<String, List<MessageInfo>> maps = new HashMap<String, List<MessageInfo>>();
	/**
	 * Paging cursor per star code, taken from end_chat_id: no entry or blank means a first fetch
	 * with type down, "0" means nothing more to load, and any other value is sent as id with type
	 * up.
	 */
	private HashMap<String, String> map_ids = new HashMap<String, String>();
	private PullToRefreshView pull;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_star_chat);
		context = this;
		sh = SharedHelper.getInstance(context);
		findViews();
		setViews();
		initData();
	}

	private void setViews() {
		iv_back.setOnClickListener(this);
		vg_star.setOnClickListener(this);
		pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				String id="";
				if (map_ids.containsKey(starCode)) {
					id = map_ids.get(starCode);
				}
				// A missing entry leaves id empty rather than "0", so the first pull for a sign
				// still fetches.
				if("0".equals(id)){
					// No request is made here, so the handler will not run, and the header must be
					// stopped now.
					pull.onHeaderRefreshComplete();
					Utility.showToast(context, "没有更多数据了");
				}else{
					getStarChat(starCode);
				}
			}
		});
		this.findViewById(R.id.bt_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utility.closeSoftInputMethod(context);
						addStarChat(starCode);
					}
				});
	}

	private void findViews() {
		iv_back = (ImageView) this.findViewById(R.id.act_star_back);
		vg_star = (ViewGroup) this.findViewById(R.id.act_starChat_layout);
		star_name = (TextView) this.findViewById(R.id.act_starChat_name);
		star_icon = (ImageView) this.findViewById(R.id.act_starChat_icon);
		et_content = (EditText) this.findViewById(R.id.et_content);
		listView = (ListView) this.findViewById(R.id.act_chat_listView);
		pull=(PullToRefreshView) this.findViewById(R.id.act_chat_pull);
		pull.disableScroolUp();
		pull.setHeader_refresh_text("下拉查看历史记录");
	}

	private void initData() {
		et_content.setHint("星座讨论区，并非实时聊天哦!");
		datas = getResources().getStringArray(R.array.stars);
		String savedIndex = sh.getString("star_chat_index");
		checked = 0;
		// A missing or non-numeric saved index makes parseInt throw, so checked stays 0 and the
		// first sign of the array is shown.
		try {
			checked = Integer.parseInt(savedIndex);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		starName = datas[checked];
		starCode = Constants.getStarCode(starName);
		star_name.setText(starName);
		int starResourceId = Utility.getStarResourceId(context, starCode);
		star_icon.setImageResource(starResourceId);
		list = new ArrayList<MessageInfo>();
		adapter = new MessageAdapter(context, list);
		listView.setAdapter(adapter);
		getStarChat(starCode);
	}

	private void getStarChat(String code) {
		// The dialog is made once and reused; it can be cancelled while a request is pending, and
		// the handler dismisses it on any reply.
		if (dialog == null) {
			dialog = ProgressDialog.show(context, null, null);
			dialog.setCancelable(true);
		} else {
			dialog.show();
		}
		AjaxParams params = new AjaxParams();
		String id="";
		if (map_ids.containsKey(starCode)) {
			id = map_ids.get(starCode);
		}
		// Example: the first load of a sign sends type=down without an id; after a reply with
		// end_chat_id 57, the next pull sends type=up and id=57.
		if(Utility.isBlank(id)){
			params.put("type", "down");
		}else{
			params.put("type", "up");
    		params.put("id", id);
		}
		params.put("channel", starCode);
		DataMgr.getInstance(context).getDate(HttpHelper.STAR_CHAT_LIST, params,
				handler);
	}

	private void addStarChat(String code) {
		String content = et_content.getText().toString();
		if (Utility.isBlank(content)) {
			Utility.showToast(context, "聊天内容不能为空！");
		} else {
			// The reply comes back as 100, which reads et_content and clears it, or as 101 on
			// failure, which leaves the text in the field.
			AjaxParams params = new AjaxParams();
			params.put("channel", starCode);
			params.put("context", content);
			DataMgr.getInstance(context).getDate(HttpHelper.STAR_CHAT_ADD,
					params, handler, 100, 101);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply, including failures, closes the dialog and the refresh header first, so
			// neither is left spinning.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			pull.onHeaderRefreshComplete();
			try {
				switch (msg.what) {
				case 1:
					// A parse error jumps to the catch below, leaving the shown list as it was.
					JSONObject j = new JSONObject(msg.obj.toString());
					String end_chat_id = j.optString("end_chat_id");
					map_ids.put(starCode, end_chat_id);
					JSONArray ja = j.optJSONArray("attr");
					ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						String id = jo.optString("id");
						String uid = jo.optString("uid");
						String channel = jo.optString("channel");
						String context = jo.optString("context");
						String dateline = jo.optString("dateline");
						String is_read = jo.optString("is_read");
						jo.optString("constellation");
						JSONObject joo = jo.optJSONObject("user_info");
						String sex = "1";
						String nick_name = "";
						if(joo!=null){
							sex = joo.optString("sex");
							nick_name = joo.optString("nick_name");
						}
						String is_me = jo.optString("is_me");

						MessageInfo info = new MessageInfo();
						info.setId(id);
						info.setUid(uid);
						info.setChannel(channel);
						info.setContent(context);
						info.setSpeak_time(dateline);
						info.setIs_read(is_read);
						info.setSex(sex);
						info.setSpeaker_role(is_me);
						info.setName(nick_name);
						infos.add(info);
					}
					 // For a sign already in maps, list is pointed at its cached list; otherwise
					 // the list last given to the adapter is used.
					 if(maps.containsKey(starCode)){
					 list=maps.get(starCode);
					 }
					 // Example: with 5 messages shown and 20 fetched, the list holds 25 and
					 // setSelection(24) scrolls to the last one.
					 list.addAll(0, infos);
					 adapter.notifyDataSetChanged();
					 listView.setSelection(list.size() - 1);
					 maps.put(starCode, list);
					break;
				case 3:
					if (msg.obj != null
							&& !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "获取数据失败！");
					}
					break;
				case 100:
					String nickName = sh.getString("userInfo_nicheng");
					String sex = sh.getString("userInfo_sex");
					// The text is still in the field because it is cleared only below. The post
					// gets id "0", and its nickname, sex and uid come from the stored profile.
					info = new MessageInfo("0", et_content.getText()
							.toString(), nickName, sex);
					info.setUid(sh.getString("userId"));
					et_content.setText("");
					// Appending to the adapter's own list and storing that list in maps keeps this
					// sign's cache in step with the screen.
					List<MessageInfo> dataList = adapter.getDataList();
					dataList.add(info);
					adapter.setDataList(dataList);
					listView.setSelection(dataList.size() - 1);
					maps.put(starCode, dataList);
					break;
				case 101:
					if (msg.obj != null
							&& !Utility.isBlank(msg.obj.toString())) {
						Utility.showToast(context, msg.obj.toString());
					} else {
						Utility.showToast(context, "发送失败");
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Of these ids, setViews registers only act_star_back and act_starChat_layout.
		switch (v.getId()) {
		case R.id.view_friend_write:
			intent = new Intent(context, ReleaseActivity.class);
			startActivity(intent);
			break;
		case R.id.act_star_back:
		case R.id.view_friend_titleLeft:
			finish();
			break;
		case R.id.act_starChat_layout:
			// The popup is built once; later opens only update its checked row.
			if (popupWindow == null) {
				popupWindow = new MyPopupWindow(context, datas, 1.0f,
						1, checked,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								popupWindow.dismiss();
								checked = position;
								sh.setString("star_chat_index", checked + "");
								starName = (String) parent
										.getItemAtPosition(position);
								starCode = Constants.getStarCode(starName);
								star_name.setText(starName);
								int starResourceId = Utility
										.getStarResourceId(context, starCode);
								star_icon.setImageResource(starResourceId);
								// A sign seen before shows its cached list without a request. A
								// new sign gets an empty list and a down fetch, since map_ids
								// holds no cursor for it yet.
								if (maps.containsKey(starCode)) {
									List<MessageInfo> cachedList = maps
											.get(starCode);
									adapter.setDataList(cachedList);
									listView.setSelection(cachedList.size() - 1);
								} else {
									list = new ArrayList<MessageInfo>();
									adapter.setDataList(list);
									getStarChat(starCode);
								}

							}
						});
			}
			popupWindow.setChenkedID(checked);
			popupWindow.showAsDropDown(vg_star);
			break;
		}
	}
}
