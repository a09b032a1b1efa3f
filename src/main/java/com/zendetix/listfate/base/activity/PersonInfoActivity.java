/*
 * Shows the profile of the user whose id arrives in the "user_id" intent extra, followed by that
 * user's posts. initData shows a progress dialog and requests the profile; when the profile reply
 * (102) has been applied, the first page of posts is requested (100), and later pages follow each
 * footer pull while isMore holds. One handler receives every reply: profile and list results, the
 * friend-request outcome (1 and 3), the delete confirmation (103, row index in arg1) and the
 * delete outcome (104 and 105). The handler, the dialogs and the fields dataList, page, isMore and
 * position are shared state between these steps.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetix.listfate.base.adapter.MeInfoAdapter;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.helper.Constants;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyDialog;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BlueTitleActivity implements View.OnClickListener{
	private String user_id;
	private PullToRefreshView pull;
	private ListView lv;
	/**
	 * Owned by the adapter as well; pages are appended and deleted rows removed here, each
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<FriendCircleInfo> dataList;
	private MeInfoAdapter adapter;
	/**
	 * Stays true until a page returns fewer than page_size posts; the footer listener checks it
	 * before fetching.
	 */
	private boolean isMore = true;
	/**
	 * page is 1-based and goes up by one after each loaded page; after two full pages of 10 it is
	 * 3.
	 */
	private int page = 1, page_size = 10;
	
	/**
	 * Holds the friend-request and direct-message buttons; hidden when the profile is the user's
	 * own.
	 */
	ViewGroup bottom_layout;
	//底部
	ViewGroup vg_communication,vg_direct;
	private ImageView iv_bg,iv_sex,iv_header,iv_xingzuo;
	private TextView tv_name,tv_qianming;
	private ProgressDialog dialog;
	private MyDialog deleteDialog;
	@Override
	protected String getWinTitle() {
		return "个人资料";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_me_info;
	}
	
	@Override
	protected void findView() {
		super.findView();
		pull = (PullToRefreshView) findViewById(R.id.act_me_pull);
		pull.disableScroolDown();
		lv = (ListView) findViewById(R.id.act_meInfo_listView);
		
		vg_communication = (ViewGroup) findViewById(R.id.act_me_communication);
		vg_direct = (ViewGroup) findViewById(R.id.act_me_directMessage);
		bottom_layout = (ViewGroup) findViewById(R.id.act_me_buttom);
		
		iv_bg = (ImageView) findViewById(R.id.act_meInfo_bg);
		iv_header = (ImageView) findViewById(R.id.act_meInfo_header);
		iv_sex = (ImageView) findViewById(R.id.act_meInfo_sex);
		iv_xingzuo = (ImageView) findViewById(R.id.act_meInfo_xingzuo);
		
		tv_name = (TextView) findViewById(R.id.act_meInfo_name);
		tv_qianming =(TextView) findViewById(R.id.act_meInfo_qianming);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		vg_communication.setOnClickListener(this);
		vg_direct.setOnClickListener(this);
		
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// With more pages left the next page is fetched; otherwise the footer spinner is
				// stopped and a toast says everything is loaded.
				if(isMore){
					getDate();
				}else{
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "已加载全部数据");
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped post is passed whole as a Serializable extra to the detail screen,
				// started with request code 3.
				FriendCircleInfo info = (FriendCircleInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,FriendCircleDetailActivity.class);
				intent.putExtra("FriendCircleInfo", info);
				context.startActivityForResult(intent, 3);
			}
		});
	}

	protected void initData() {
		super.initData();
		user_id = getIntent().getStringExtra("user_id");
		// Comparing with the stored "userId": on another user's profile the right title button is
		// hidden, on one's own the bottom action bar is hidden.
		if(!user_id.equals(sh.getString("userId"))){
			ivRight.setVisibility(View.GONE);
		}else{
			bottom_layout.setVisibility(View.GONE);
		}
		dataList = new ArrayList<FriendCircleInfo>();
		adapter = new MeInfoAdapter(context,dataList);
		lv.setAdapter(adapter);
		
		// This single dialog is reused later by onClick and the delete confirmation, and the
		// handler dismisses it on every message.
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getUserInfo();
	}

	private void getUserInfo() {
		AjaxParams params = new AjaxParams();
		params.put("user_id", user_id);
		// 102 is sent on success and 101 on failure.
		DataMgr.getInstance(context).getDate(HttpHelper.USER_INFO, params, handler, 102, 101);
	}

	private void getDate() {
		AjaxParams params = new AjaxParams();
		// Paging values go out as strings.
		params.put("page", page+"");
		params.put("page_size", page_size+"");
		params.put("user_id", user_id);
		// Failure shares code 101 with the profile request, so a failed page also closes the
		// screen.
		DataMgr.getInstance(context).getDate(HttpHelper.FRIEND_CIRCLE_LIST, params, handler, 100, 101);
	}
	
	
	@Override
	public void onClick(View v) {
		// A blank "FTE_ID" in sh sends the user to login instead of performing either action.
		if(Utility.isBlank(sh.getString("FTE_ID"))){
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}else{
			switch (v.getId()) {
			case R.id.act_me_directMessage:
				Intent i = new Intent(context,DirectMessageDetailActivity.class);
				i.putExtra("to_id", user_id);
				startActivity(i);
				break;
			case R.id.act_me_communication:
				// The dialog is shown again because the handler dismissed it after the previous
				// reply.
				if(dialog!=null&&!dialog.isShowing()){
					dialog.show();
				}
				addCommnication();
				break;

			default:
				break;
			}	
		}
	}
	/**
	 * 求交往
	 */
	private void addCommnication() {
		// The outcome is handled by cases 1 and 3 of the handler: a confirmation dialog or a
		// toast.
		AjaxParams params = new AjaxParams();
		params.put("to_id", user_id);
		DataMgr.getInstance(context).getDate(HttpHelper.COMMUNICATION_ADD, params, handler);
	}

	public Handler getHandler() {
		return handler;
	}

	private Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			// Checked first because replies such as 103 or a later page can arrive while the
			// dialog is already hidden.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// JSON parsing errors in any case are caught here and only printed, so a malformed
			// reply leaves the screen as it was.
			try {
			ArrayList<FriendCircleInfo> array;
			JSONObject joo;JSONArray ja ;
			switch (msg.what) {
			// post list loaded
			case 100:
				pull.onFooterRefreshComplete();
				array = new ArrayList<FriendCircleInfo>();
				// msg.obj is parsed from its string form, so the payload may be a JSON string or
				// an object whose toString is JSON.
				joo = new JSONObject(msg.obj.toString());
				ja = joo.optJSONArray("list");
				for(int i = 0;i<ja.length();i++){
					JSONObject jo = ja.getJSONObject(i);
					String tid = jo.optString("tid");
					String authorid = jo.optString("authorid");
					String constellation = jo.optString("constellation");
					String dateline = jo.optString("dateline");
					jo.optString("views");
					jo.optString("replies");
					jo.optString("displayorder");
					String context = jo.optString("context");
					jo.optString("is_delete");
					String is_zan= jo.optString("is_support");
					String reply_count = jo.optString("reply_count");
					String support_count = jo.optString("support_count");
					JSONArray image_urls = jo.optJSONArray("image_urls");
					ArrayList<String> urls = new ArrayList<String>();
					if(image_urls!=null){
						for(int j =0;j<image_urls.length();j++){
							String url = (String) image_urls.get(j);
							urls.add(url);
						}
					}
					FriendCircleInfo info = new FriendCircleInfo();
					info.setTid(tid);
					info.setAuthorid(authorid);
					
					// user_info is optional; without it the post keeps no name or sex.
					JSONObject jj = jo.optJSONObject("user_info");
					if(jj!=null){
						String user_name = jj.optString("user_name");
						jj.optString("nick_name");
						jj.optString("bir_month");
						jj.optString("bir_day");
						String sex =jj.optString("sex");
						info.setName(user_name);
						info.setSex(sex);
					}
					
					info.setXingzuo(constellation);
					info.setTime(dateline);
					info.setPinglun(reply_count);
					info.setZan(support_count);
					info.setIs_zan(is_zan);
					info.setContent(context);
					info.setUrls(urls);
					
					array.add(info);
				}
				// With page_size 10, a page of 10 posts keeps isMore true, while a page of 7 sets
				// it false and the next footer pull only shows the toast.
				if(array.size()==page_size){
					isMore = true;
				}else{
					isMore = false;
				}
				dataList.addAll(array);
				adapter.notifyDataSetChanged();
				page++;
				break;
			// loading user info or post list failed
			case 101:
				// Both profile and post-list failures arrive here; after the toast the whole
				// screen is closed.
				pull.onFooterRefreshComplete();
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "获取用户资料失败");
				}
				finish();
				break;
			// user info loaded
			case 102:
				// Profile errors are caught here, so the post-list request at the end of this case
				// is skipped when parsing fails.
				try{
					joo = new JSONObject(msg.obj.toString());
					String user_id = joo.optString("user_id");
					String nick_name = joo.optString("nick_name");
					// Falls back to user_name when no nickname is set.
					if(Utility.isBlank(nick_name)){
						nick_name = joo.optString("user_name");
					}
					String sex = joo.optString("sex");
					String description = joo.optString("description");
					String bg_img = joo.optString("bg_img");
					String avatar = joo.optString("avatar");
					String constellation = joo.optString("constellation");
					
					tv_name.setText(nick_name);
					if(!Utility.isBlank(description)){
						tv_qianming.setText(description);
					}else{
						tv_qianming.setText("还未填写个性签名");
					}
					// Only "1" picks the male icons; any other value, including empty, picks the
					// female ones.
					if("1".equals(sex)){
						iv_sex.setImageResource(R.drawable.icon_sex_man);
						iv_header.setImageResource(R.drawable.ic_header_man);
					}else{
						iv_sex.setImageResource(R.drawable.icon_sex_woman);
						iv_header.setImageResource(R.drawable.ic_header_women);
					}
					// The constellation text is turned into a star code, which then selects a
					// drawable.
					String starCode = Constants.getStarCode(constellation);
					iv_xingzuo.setImageResource(Utility.getStarResourceId(context, starCode));
					
					// On one's own profile a stored avatar (type 0) is shown at once, before any
					// download completes.
					if(user_id.equals(sh.getString("userId"))){
						Bitmap userBitmap = Utility.getUserBitmap(context, 0, user_id);
						if(userBitmap!=null){
							iv_header.setImageBitmap(userBitmap);
						}
					}
					
			
					if(!Utility.isBlank(avatar)){
						// Downloads the avatar as type 0 for this user and, on success, reloads
						// the stored bitmap into the header; on failure the sex-based default
						// stays.
						DataMgr.getInstance(context).downloadUserBitmap(0, avatar, user_id, new AjaxCallBack<File>() {
							
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}
							
							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								Bitmap userBitmap = Utility.getUserBitmap(context, 0, user_id);
								if(userBitmap!=null){
									iv_header.setImageBitmap(userBitmap);
								}
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
					}
					
					if(!Utility.isBlank(bg_img)){
						// The same pattern with type 1 fills the background image.
						DataMgr.getInstance(context).downloadUserBitmap(1, bg_img, user_id, new AjaxCallBack<File>() {
							
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
							}
							
							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								Bitmap userBitmap = Utility.getUserBitmap(context, 1, user_id);
								if(userBitmap!=null){
									iv_bg.setImageBitmap(userBitmap);
								}
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
					}
					
					// Posts are requested only after the profile has been applied, so the header
					// is filled before the list.
					getDate();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// A new dialog is built on each success, unlike the reused delete dialog.
				final MyDialog successDialog = new MyDialog(context);
				successDialog.setTitleText("温馨提示");
				successDialog.setText("求交往发送成功！");
				successDialog.setButtomButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
					}
				});
				successDialog.show();
				break;
			case 3:
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "求交往失败，请稍后再试！");
				}
				break;
			// ask to delete the post at msg.arg1
			case 103:
				// The index is kept in a field because the confirm button and the later 104 reply
				// both read it. deleteDialog is built once, so its listener reads the current value
				// each time.
				position = msg.arg1;
				// Built lazily on the first delete request and reused afterwards.
				if(null == deleteDialog){
					deleteDialog = new MyDialog(context);
					deleteDialog.setTitleText("温馨提示");
					deleteDialog.setText("您确定要删除帖子吗？删除以后不可恢复！");
					deleteDialog.setLeftButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
							AjaxParams params = new AjaxParams();
							// Reads position when the button is pressed, so the tid sent belongs
							// to the row from the latest 103 message.
							params.put("tid", dataList.get(position).getTid());
							if(null!=dialog)
								dialog.show();
							// 104 is sent on success and 105 on failure.
							DataMgr.getInstance(context).getDate(HttpHelper.FRIEND_CIRCLE_DELETE, params, handler, 104,105);
						}
					});
					deleteDialog.setRightButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
				}
				deleteDialog.show();
				break;
			case 104:
				// Removes by index through ArrayList.remove(int), using the position stored by
				// case 103.
				dataList.remove(position);
				adapter.notifyDataSetChanged();
				break;
			case 105:
				// A non-blank server message is shown; otherwise the fixed fallback text.
				if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
					Utility.showToast(context, msg.obj.toString());
				}else{
					Utility.showToast(context, "删除失败");
				}
				break;
			default:
				break;
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
    /**
     * Row index of the post awaiting deletion, written by case 103 and read by the confirm button
     * and case 104.
     */
    private int position;


	@Override
	protected int getLeftResourceID() {
		return R.drawable.ic_blue_back;
	}


	@Override
	protected int getRightResourceID() {
		return R.drawable.icon_more;
	}


	@Override
	protected void rightClick() {
		super.rightClick();
		Intent intent = new Intent(context,MeCenterMessage.class);
		this.startActivity(intent);
	}

}
