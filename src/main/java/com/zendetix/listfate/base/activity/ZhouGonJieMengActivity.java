/*
 * Fetches a list of categories from the server when the screen opens, shows them in a list, and
 * opens a per-category screen with the tapped item's title and cid. initData creates the shared
 * list and calls getServiceDate, whose HTTP callback fills the list and then posts a message to
 * the handler. The handler closes the progress dialog and either binds the adapter or shows an
 * error toast. Two header views switch between the list and a search layout, and returning to the
 * list refetches only when the list is still empty.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendetix.listfate.base.adapter.JieMengAdapter;
import com.zendetix.listfate.base.entity.JieMengInfo;
import com.zendetix.listfate.base.helper.BaseHttpHelper;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********
 * 文件：周公解梦
 ********/

public class ZhouGonJieMengActivity extends BaseActivity{
	@ViewInject(id=R.id.act_jiemeng_listview)ListView listview;
	@ViewInject(id=R.id.act_jiemeng_class)ViewGroup vg_class;
	@ViewInject(id=R.id.act_jiemeng_search)ViewGroup vg_search;
	@ViewInject(id=R.id.act_jiemeng_searchLayout)ViewGroup vg_searchLayout;
	@ViewInject(id=R.id.act_jiement_search)View search;
	
	/**
	 * Shared by the HTTP callback, which appends to it, and by the handler and click listeners,
	 * which read it; it is created in initData before the first fetch.
	 */
	private List<JieMengInfo> list;
	/**
	 * Set only when a request starts; it stays null if the network check fails, which is why the
	 * handler checks it before dismissing.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Each outcome of the request posts exactly one message here, and every message first closes
	 * the dialog; what 1 binds a new adapter over the filled list, and what 3 shows msg.obj as a
	 * toast, or a default failure text when obj is null or blank.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				JieMengAdapter adapte=new JieMengAdapter(context, list,true);
				listview.setAdapter(adapte);
				break;
			case 3:
				if(msg.obj!=null&&!Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "获取数据失败");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.act_jiemeng;
	}

	protected void initData() {
		super.initData();
		setTitle("周公解梦", R.drawable.ic_jiemeng);
		list=new ArrayList<JieMengInfo>();
		// The list must exist before this call, because the callback appends to it.
		getServiceDate();
	}
	/**
	 * @category 获取周公解梦
	 */
	private void getServiceDate(){
		// Without a connection only a toast is shown and no dialog is opened.
		if(!Utility.isNetworkConnected(context)){
			Utility.showToast(context, "哎呀！您的网络可能有问题，检查一下网络连接吧！");
		}else{
			dialog=ProgressDialog.show(context, null, "加载中,请稍后...");
			HttpHelper h=new HttpHelper(context, new BaseHttpHelper.RequestCallback() {
				
				@Override
				public void onSuccess(String response) {
					try {
						Log.i("iii", response);
						if(!Utility.isBlank(response)){
							JSONObject jo=new JSONObject(response);
							String result=jo.optString("result");
							// A result of "0" means success; any other value sends the server's
							// msg text as obj of message 3 so the toast shows it.
							if("0".equals(result)){
								JSONArray data=jo.optJSONArray("data");
								// A missing or empty data array adds nothing, yet message 1 still closes
								// the dialog.
								if(data!=null&&data.length()>0){
									for(int i=0;i<data.length();i++){
										JSONObject j=data.getJSONObject(i);
										String cid=j.optString("cid");
										String name=j.optString("name");
										String create_time=j.optString("create_time");
										JieMengInfo info=new JieMengInfo();
										info.setCid(cid);
										info.setCreate_time(create_time);
										info.setTitle(name);
										list.add(info);
									}
								}
								handler.sendEmptyMessage(1);
							}else{
								String msg=jo.optString("msg");
								Message m=new Message();
								m.what=3;
								m.obj=msg;
								handler.sendMessage(m);
							}
						}else{
							// Blank responses and parse errors send what 3 with no obj, so the
							// handler falls back to its default text.
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
				
				@Override
				public void onFailure(int errorCode) {
					handler.sendEmptyMessage(3);
				}
			});
			h.getZhouGongJieMeng();
		}
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's item, which comes from list and is a
				// JieMengInfo.
				JieMengInfo info=(JieMengInfo) parent.getItemAtPosition(position);
				Intent intent=new Intent(context, JieMengClassifyActivity.class);
				intent.putExtra("title", info.getTitle());
				intent.putExtra("cid", info.getCid());
				startActivity(intent);
			}
		});
		
		vg_class.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.closeSoftInputMethod(context);
				listview.setVisibility(View.VISIBLE);
				vg_searchLayout.setVisibility(View.GONE);
				// A refetch appends to the same list, so fetching only when it is empty avoids
				// duplicating entries already loaded.
				if(list!=null&&list.size()==0){
					getServiceDate();
				}
			}
		});
		vg_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listview.setVisibility(View.GONE);
				vg_searchLayout.setVisibility(View.VISIBLE);
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows a placeholder toast only; no search is performed.
				Utility.showToast(context, "完善中");
			}
		});
	}
}
