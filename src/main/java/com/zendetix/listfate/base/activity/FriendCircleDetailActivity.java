/*
 * Shows one friend-circle post, received as the "FriendCircleInfo" intent extra, as a header view
 * above a paged list of its comments, and lets the user like it, report it and add comments.
 * findView must run before setListener and initData, since both use the pull view and the list it
 * looks up. initData fills the header from the post and asks for the first page of comments.
 * Server answers and local events all arrive as message codes on one shared handler, which parses
 * comments, advances paging and keeps the comment count in step. Likes, reports and comment counts
 * are written back into the post object, which is handed back to the caller as the activity
 * result.
 */
package com.zendetix.listfate.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.adapter.FriendCircleDetailVoteAdapter;
import com.zendetix.listfate.base.adapter.UrlGridViewAdapter;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.entity.FriendCircleVoteInfo;
import com.zendetix.listfate.base.helper.DateFormat;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.base.view.MyCenterDialog;
import com.zendetix.listfate.base.view.PullToRefreshView;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class supplies context, the preference store sh and the title bar whose left button calls
 * leftClick.
 */
public class FriendCircleDetailActivity extends BlueTitleActivity implements View.OnClickListener {

	/**listView*/
	private ListView voteListView;
	
	/**下拉刷新*/
	private PullToRefreshView pull;
	
	/**gridView*/
	private GridView gv;
	
	/**头像*/
	private ImageView iv_header;
	
	/**中心对话框*/
	private MyCenterDialog myCenterDialog;
	
	/**举报按钮*/
	private ImageView iv_down;
	
	/**评论ImageView*/
	private ImageView iv_vote,iv_voteLine;
	/**赞ImageView*/
	private ImageView iv_zan,iv_zanLine;

	//用户信息
	/**姓名*/
	private TextView tv_name;
	/**性别*/
	private TextView tv_sex;
	/**星座*/
	private TextView tv_xingzuo;
	/**时间*/
	private TextView tv_time;
	
	/**内容*/
	private TextView tv_content;
	/**评论*/
	private TextView tv_vote;
	/**赞*/
	private TextView tv_like;
	
	/**布局*/
	private ViewGroup ll_vote,ll_like;
	
	/**集合*/
	private List<FriendCircleVoteInfo> dataList;
	/**适配器*/
	private FriendCircleDetailVoteAdapter adapter;

	/**当前页*/
	private int page = 1;
	/**单页个数*/
	private int page_size = 10;
	/**判断是否还有更多*/
	private boolean isMore = true;
	
	/**
	 * The post shown here; edited in place (like flag, like count, comment count, report flag) so
	 * the caller can receive the changes.
	 */
	private FriendCircleInfo info;
	/**
	 * Empty until message 100 names someone, so a new comment addresses the post itself rather
	 * than a person.
	 */
	private String to_id = "";
	private String to_name;
	/**
	 * Shared between initData, message 110 and message 111 so the displayed count can go up and
	 * back down.
	 */
	private int vote_count;
	
	/**进度条*/
	private ProgressDialog dialog;
	
	/**评论内容*/
	private EditText et_content;
	
	/**
	 * color is the grey used for zero or inactive states; color_blue marks a non-zero comment
	 * count or the user's own like.
	 */
	private int color_blue;
	private int color;
	
	/**
	 * Same list given to the grid adapter and to the image browser, so a tapped grid position
	 * indexes the right picture.
	 */
	private ArrayList<String> list_url;
	
	@Override
	protected String getWinTitle() {
		return "详情";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_friend_detail;
	}
	
	@Override
	protected void findView() {
		super.findView();
		color = context.getResources().getColor(R.color.text2);
		color_blue = context.getResources().getColor(R.color.title_blue);
		pull = (PullToRefreshView) findViewById(R.id.act_friendDetail_pull);
		// Only the footer pull is used, for loading more pages; there is no pull-down refresh.
		pull.disableScroolDown();
		voteListView = (ListView) findViewById(R.id.act_friendDetail_voteListView);
		et_content = (EditText) findViewById(R.id.et_content);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		//上拉加载更多
		pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			/** 上拉加载监听，有更多数据时加载下一页评论 */
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// isMore is set by the last page response in message 1, so once a short page
				// arrives further pulls only show the toast.
				if(isMore){
					getReply();
				}else{
					pull.onFooterRefreshComplete();
					Utility.showToast(context, "已加载全部数据");
				}
			}
		});
		
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Utility.closeSoftInputMethod(context);
				// A blank FTE_ID means no login, so the user is sent to LoginActivity and the
				// typed text stays in the box.
				String id = sh.getString("FTE_ID");
				if(Utility.isBlank(id)){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					add();
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		super.initData();
		info = (FriendCircleInfo) getIntent().getSerializableExtra("FriendCircleInfo");
		ImageLoader imageLoader = ImageLoader.getInstance();
		// One builder is shared by both sex branches below; only their placeholder images differ,
		// and memory and disk caching are off.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions option;
		if(info != null){
			View headView = LayoutInflater.from(context).inflate(R.layout.view_friend_detail_header, null,false); 
			iv_header = (ImageView) headView.findViewById(R.id.act_friendDetail_header);
			tv_name = (TextView) headView.findViewById(R.id.act_friendDetail_name);
			tv_sex = (TextView) headView.findViewById(R.id.act_friendDetail_sex);
			tv_xingzuo = (TextView) headView.findViewById(R.id.act_friendDetail_xingzuo);
			tv_time = (TextView) headView.findViewById(R.id.act_friendDetail_time);
			tv_content = (TextView) headView.findViewById(R.id.act_friendDetail_content);
			tv_vote = (TextView) headView.findViewById(R.id.act_friendDetail_vote);
			iv_vote = (ImageView) headView.findViewById(R.id.act_friendDetail_ivVote);
			iv_voteLine = (ImageView) headView.findViewById(R.id.act_friendDetail_voteLine);
			tv_like = (TextView) headView.findViewById(R.id.act_friendDetail_zan);
			iv_zan = (ImageView) headView.findViewById(R.id.act_friendDetail_ivZan);
			iv_zanLine = (ImageView) headView.findViewById(R.id.act_friendDetail_zanLine);
			gv = (GridView) headView.findViewById(R.id.act_friendDetail_gv);
			ll_vote = (ViewGroup) headView.findViewById(R.id.act_friendDetail_voteLayout);
			ll_like = (ViewGroup) headView.findViewById(R.id.act_friendDetail_zanLayout);
			iv_down = (ImageView) headView.findViewById(R.id.act_friendDetail_down);
			iv_header.setOnClickListener(this);
			tv_name.setOnClickListener(this);
			ll_vote.setOnClickListener(this);
			ll_like.setOnClickListener(this);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
					Utility.imageBrower(context, position, list_url);
				}
			});
			iv_down.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// An is_jubao of "1" means this post was already reported, so the dialog is
					// not offered again.
					if("1".equals(info.getIs_jubao())){
						Utility.showToast(context, "您已经举报过了");
					}else{
						// The dialog is built once on first tap and reused for later taps.
						if(myCenterDialog == null){
							final String[] data = new String[]{"举报"};
							myCenterDialog = new MyCenterDialog(context, "请选择您的操作", -1, data, new MyCenterDialog.MyCenterDialogItemClick(){
								@Override
								public void ontItemClick(AdapterView<?> parent,View view, int position, long id) {
									Utility.showToast(context, "举报:");
									// Marking the post and setting the result right away means the
									// caller sees the report flag even if the user leaves some
									// other way than leftClick.
									info.setIs_jubao("1");
									setResult(RESULT_OK, new Intent().putExtra("FriendCircleInfo", info));
								}
							});
						}
						myCenterDialog.show();
					}
				}
			});
			// Any sex value other than "1" takes the second branch, including null or blank.
			if("1".equals(info.getSex())){
				tv_sex.setText("男");
				iv_header.setImageResource(R.drawable.ic_header_man);
				option = builder.showImageOnFail(R.drawable.ic_header_man).showImageForEmptyUri(R.drawable.ic_header_man).build();
			}else{
				tv_sex.setText("女");
				iv_header.setImageResource(R.drawable.ic_header_women);
				option = builder.showImageOnFail(R.drawable.ic_header_women).showImageForEmptyUri(R.drawable.ic_header_women).build();
			}
			String user_id = sh.getString("userId");
			// The user's own posts show the avatar bitmap stored on the device; other authors'
			// avatars load from the server by author id, falling back to the sex placeholder.
			if(user_id.equals(info.getAuthorid())){
				iv_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
			}else{
				imageLoader.displayImage("http://img.example/files/upload/avatar/avatar_"+info.getAuthorid()+".jpg", iv_header,option);
			}
			tv_name.setText(info.getName());
			tv_xingzuo.setText(info.getXingzuo());
			// The post time is in seconds, so "000" is appended to give milliseconds; a time of 12
			// becomes "12000".
			tv_time.setText(DateFormat.formatMilliseconds(info.getTime()+"000"));
			if(!Utility.isBlank(info.getContent())){
				tv_content.setText(info.getContent());
				tv_content.setVisibility(View.VISIBLE);
			}else{
				tv_content.setVisibility(View.GONE);
			}
			vote_count = 0;
			int like_count = 0;
			// Both counts share one try, so if the comment count fails to parse the like count is
			// never read and both stay 0.
			try{
				vote_count = Integer.parseInt(info.getPinglun());
				like_count = Integer.parseInt(info.getZan());
			}catch(Exception e){
				e.printStackTrace();
			}
			if(vote_count == 0){
				tv_vote.setText("评论");
				iv_vote.setImageResource(R.drawable.icon_pinglun);
				tv_vote.setTextColor(color);
			}else{
				tv_vote.setText(vote_count+"");
				tv_vote.setTextColor(color_blue);
				iv_voteLine.setVisibility(View.VISIBLE);
				iv_vote.setImageResource(R.drawable.icon_pinglun1);
			}
			if(like_count <= 0){
				tv_like.setText("赞");
				tv_like.setTextColor(color);
				iv_zan.setImageResource(R.drawable.icon_zan);
			}else{
				tv_like.setText(like_count+"");
				// An is_zan of "0" leaves the colour and icon as the layout draws them; any other
				// value shows the user's own like in blue.
				if(!"0".equals(info.getIs_zan())){
					tv_like.setTextColor(color_blue);
					iv_zan.setImageResource(R.drawable.icon_zan1);
				}
			}
			list_url = info.getUrls();
			if(list_url != null && list_url.size() != 0){
				UrlGridViewAdapter urlAdapter = new UrlGridViewAdapter(context, list_url);
	     		gv.setAdapter(urlAdapter);
	     		gv.setVisibility(View.VISIBLE);
			}else{
				gv.setVisibility(View.GONE);
			}
			// The header is added before setAdapter below, the order ListView needs on older
			// Android releases.
			voteListView.addHeaderView(headView);
		}
		dataList = new ArrayList<FriendCircleVoteInfo>();
		adapter = new FriendCircleDetailVoteAdapter(context, dataList);
		voteListView.setAdapter(adapter);
		// Dismissed by the handler on the first message of any kind, success or failure.
		dialog = ProgressDialog.show(context, null, null);
		dialog.setCancelable(true);
		getReply();
	}
	
	/**获取回复*/
	public void getReply(){
		AjaxParams p = new AjaxParams();
		// The page number sent is the next unread page; message 1 increments it after each
		// successful parse.
		p.put("tid", info.getTid());
		p.put("user_id", info.getAuthorid());
		p.put("page", page+"");
		p.put("page_size", page_size+"");
		DataMgr.getInstance(context).getDate(HttpHelper.FRIEND_CIRCLE_REPLY, p, handler);
	}
	
	/**增加评论*/
	public void add(){
		String reply_content = et_content.getText().toString();
		if(Utility.isBlank(reply_content)){
			Utility.showToast(context, "请输入您的评论内容");
		}else{
			FriendCircleVoteInfo voteInfo = new FriendCircleVoteInfo();
			voteInfo.setTo_id(to_id);
			voteInfo.setTo_nick_name(to_name);
			voteInfo.setForm_id(sh.getString("userId"));
			voteInfo.setForm_nick_name(sh.getString("userInfo_nicheng"));
			voteInfo.setFrom_sex(sh.getString("userInfo_sex"));
			voteInfo.setSubject(reply_content);
			Date data = new Date();
			// Dividing milliseconds by 1000 gives seconds, the same unit the server's dateline
			// values use.
			voteInfo.setDateline(data.getTime()/1000l+"");
			// The comment is shown at the top before the server answers, and the count is bumped
			// through message 110. If the add request fails, the comment is taken off the list and
			// message 111 takes back the count and reports the failure.
			dataList.add(0, voteInfo);
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(110);
			AjaxParams p = new AjaxParams();
			p.put("tid", info.getTid());
			p.put("to_id", to_id);
			p.put("subject", reply_content);
			// This inner handler ignores every code but 111, so after a successful add the
			// optimistic entry stays as it was.
			DataMgr.getInstance(context).getDate(HttpHelper.FRIEND_CIRCLE_ADD, p, new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					if(msg.what == 111){
						// Removal is by object identity; the list refresh happens later when the
						// outer handler processes the forwarded 111.
						dataList.remove(voteInfo);
						handler.sendMessage(handler.obtainMessage(111, msg.obj));
					}
				}
			}, 112, 111);
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Runs for every message, so local codes such as 110 and 100 also close the dialog and
			// end a footer pull.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			pull.onFooterRefreshComplete();
			switch (msg.what) {
				case 1:
					//获取评论成功
					if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
						try {
							ArrayList<FriendCircleVoteInfo> array = new ArrayList<FriendCircleVoteInfo>();
							JSONObject jo = new JSONObject(msg.obj.toString());
							JSONArray ja = jo.optJSONArray("list");
							// A missing "list" array gives ja null and an empty page, which then
							// sets isMore to false.
							for(int i = 0;ja != null && i < ja.length();i++){
								JSONObject j = ja.getJSONObject(i);
								String id = j.optString("id");
								String tid = j.optString("tid");
								String from_id = j.optString("from_id");
								String to_id = j.optString("to_id");
								String subject = j.optString("subject");
								String dateline = j.optString("dateline");
								JSONObject from_user_info = j.optJSONObject("from_user_info");
								String to_nick_name = "";
								String from_nick_name = "";
								String from_sex = "";
								if(from_user_info != null){
									from_nick_name = from_user_info.optString("nick_name");
									from_sex = from_user_info.optString("sex");
								}
								JSONObject to_user_info = j.optJSONObject("to_user_info");
								if(to_user_info != null){
									to_nick_name = to_user_info.optString("nick_name");
								}
								FriendCircleVoteInfo voteInfo = new FriendCircleVoteInfo();
								voteInfo.setId(id);
								voteInfo.setTid(tid);
								voteInfo.setTo_id(to_id);
								voteInfo.setTo_nick_name(to_nick_name);
								voteInfo.setForm_id(from_id);
								voteInfo.setForm_nick_name(from_nick_name);
								voteInfo.setFrom_sex(from_sex);
								voteInfo.setSubject(subject);
								voteInfo.setDateline(dateline);
								array.add(voteInfo);
							}
							// A full page means more may follow; with 10 per page, a last page of
							// exactly 10 costs one more request that returns 0 and only then sets
							// isMore false.
							if(array.size() == page_size){
								isMore = true;
							}else{
								isMore = false;
							}
							// Only the first page replaces the list; later pages append below what
							// is already shown.
							if(page == 1){
								dataList.clear();
							}
							dataList.addAll(array);
							adapter.notifyDataSetChanged();
							page++;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:
					// Reached when loading comments fails; with nothing listed, the count label
					// goes back to its neutral text.
					if(dataList.size() == 0){
						tv_vote.setText("评论");
						tv_vote.setTextColor(color);
					}
					if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
						Utility.showToast(context, msg.obj.toString());
					}else{
						Utility.showToast(context, "获取评论失败！");
					}
					break;
				case 110:
					et_content.setText("");
					// Bumps the count locally before the server confirms; 111 undoes it. Starting
					// from 0 the label turns from "评论" to "1".
					vote_count++;
					tv_vote.setText(vote_count+"");
					tv_vote.setTextColor(color_blue);
					iv_voteLine.setVisibility(View.VISIBLE);
					iv_vote.setImageResource(R.drawable.icon_pinglun1);
					if(info != null){
						info.setPinglun(vote_count+"");
					}
					break;
				case 111:
					adapter.notifyDataSetChanged();
					// Undoes the bump from 110; going 1 to 0 restores the neutral label, colour
					// and icon.
					vote_count--;
					if(vote_count == 0){
						tv_vote.setText("评论");
						tv_vote.setTextColor(color);
						iv_voteLine.setVisibility(View.GONE);
						iv_vote.setImageResource(R.drawable.icon_pinglun);
					}else{
						tv_vote.setText(vote_count+"");
					}
					if(info != null){
						info.setPinglun(vote_count+"");
					}
					if(msg.obj != null && !Utility.isBlank(msg.obj.toString())){
						Utility.showToast(context, msg.obj.toString());
					}else{
						Utility.showToast(context, "评论失败！");
					}
					break;
				case 100:
					// The reply target comes in a Bundle with "id" and "name"; a later add sends
					// it as to_id and shows the name in the hint.
					Bundle data = msg.getData();
					to_id = data.getString("id");
					to_name = data.getString("name");
					et_content.setHint("回复"+to_name+":");
					break;
	    	}
		}
	};

	@Override
	public void onClick(View v) {
		// The avatar and the name both open the author's profile.
		switch (v.getId()) {
			case R.id.act_friendDetail_header:
			case R.id.act_friendDetail_name:
				toPersonActivity();
				break;
			/**赞*/
			case R.id.act_friendDetail_zanLayout:
				// Same login check as the submit button: a blank FTE_ID leads to LoginActivity and
				// no state changes.
				String id = sh.getString("FTE_ID");
				if(Utility.isBlank(id)){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					// Liking toggles locally before the request: zan "3" with is_zan "0" becomes
					// "4" with is_zan "1"; a second tap returns to "3". A count of zero or less
					// shows "赞".
					// A blank or unparsable count is taken as 0, as initData shows it.
					int count = 0;
					try{
						count = Integer.parseInt(info.getZan());
					}catch(Exception e){
						e.printStackTrace();
					}
					if("0".equals(info.getIs_zan())){
						iv_zan.setImageResource(R.drawable.icon_zan1);
						info.setIs_zan("1");
						tv_like.setTextColor(color_blue);
						count++;
						Utility.animation(iv_zan);
					}else{
						iv_zan.setImageResource(R.drawable.icon_zan);
						info.setIs_zan("0");
						tv_like.setTextColor(color);
						count--;
					}
					if(count <= 0){
						tv_like.setText("赞");
					}else{
						tv_like.setText(count+"");
					}
					info.setZan(count+"");
					// One call serves both like and unlike; the server is given the post and
					// author ids, not the new direction.
					DataMgr.getInstance(context).zan(info.getTid(), info.getAuthorid());
				}
				break;
		default:
			break;
		}
	}

	private void toPersonActivity(){
		Intent intent = new Intent(context,PersonInfoActivity.class);
		// The profile is chosen by the post's author id, not by the name on screen.
		intent.putExtra("user_id", info.getAuthorid());
		context.startActivity(intent);
	}
	
	@Override
	protected void leftClick() {
		// Returning info with RESULT_OK on every back tap hands the caller the current counts and
		// flags, changed or not.
		Intent data = new Intent();
		data.putExtra("FriendCircleInfo", info);
		setResult(RESULT_OK,data);
		finish();
	}
	
	/**
	 * Lets other objects post messages, such as the reply target of message 100, to the same
	 * handler this activity uses.
	 */
	public Handler getHandler() {
		return handler;
	}
}
