/*
 * Binds a list of FriendCircleInfo posts to item_friend_circle rows. Each row shows the author's
 * avatar, name, sex, xingzuo text, time, content, an image grid, and comment and like counts.
 * Tapping a row opens FriendCircleDetailActivity for a result and records the row in clickIndex,
 * which the host reads back through getClickIndex. The like area flips the post's like state
 * locally and reports it through DataMgr, or sends a user who is not logged in to LoginActivity.
 * The top and down icons post Messages to the Handler given at construction, with arg1 set to the
 * row position.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.FriendCircleDetailActivity;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.helper.DateFormat;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.info.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class FriendCircleAdapter extends MyBaseAdapter {

	/**
	 * When true, getView puts the delete icon in the top-icon slot of every row instead of the
	 * pinned marker. It is set through setDelete and only shows once getView runs again.
	 */
	private boolean isDelete = false;
	/**
	 * Position of the row last opened by clickListener, kept so the host can match the detail
	 * activity's result to that row.
	 */
	private int clickIndex;
	/**
	 * Grey for zero counts and the unliked state, while color_blue is for positive counts and the
	 * liked state. Both are resolved once in init.
	 */
	private int color;
	private int color_blue;
	private ImageLoader imageLoader;
	/**
	 * Shared builder: each getView sets the sex-specific placeholder drawables on it and then
	 * builds a fresh options object.
	 */
	private DisplayImageOptions.Builder optionsBuilder;
	/**
	 * Receives the Messages posted by the row icons, with arg1 holding the row position.
	 */
	private Handler handler;
	/**
	 * Defaults to true; only the four-argument constructor can hide the time text.
	 */
	private boolean isShowDate = true;
	/**
	 * Read from shared preferences under "userId". Rows whose author id matches it show the local
	 * user bitmap instead of a downloaded avatar.
	 */
	private String user_id;

	/**
	 * The row position comes from the tag that getView sets on the ll layout each time it binds,
	 * and the whole item is passed as the "FriendCircleInfo" extra.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			clickIndex = (Integer) v.getTag();
			FriendCircleInfo info = (FriendCircleInfo) dataList
					.get(clickIndex);
			Intent intent = new Intent(context,
					FriendCircleDetailActivity.class);
			intent.putExtra("FriendCircleInfo", info);
			// Started for a result, so the host activity is told when the detail screen closes.
			context.startActivityForResult(intent, 3);
		}
	};
	
	private OnClickListener click_like=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Login is checked under the "FTE_ID" key, which is a different key from the "userId"
			// read in init.
			String userId = SharedHelper.getInstance(context).getString("FTE_ID");
			//判断是否已经登陆
			if(Utility.isBlank(userId)){
				Intent intent=new Intent(context, LoginActivity.class);
		         context.startActivity(intent);
			}else{ //已经登陆
				int position=(Integer) v.getTag();
				FriendCircleInfo info=(FriendCircleInfo) dataList.get(position);
				// A blank or unparsable count is taken as 0, as getView shows it.
				int zan=0;
				try{
					zan=Integer.parseInt(info.getZan());
				}catch(Exception e){
					e.printStackTrace();
				}
				// These lookups search inside the clicked view v, which is the ll_like layout
				// holding both the like icon and the like count.
				ImageView iv_zan=(ImageView) v.findViewById(R.id.item_friend_ivZan);
				TextView tv_like=(TextView) v.findViewById(R.id.item_friend_zan);
				
				// Worked example: is_zan "0" with zan "4" shows "5" in blue and stores zan "5" and
				// is_zan "1". Unliking with zan "1" gives 0, so the placeholder label shows in
				// grey and "0" is stored.
				if("0".equals(info.getIs_zan())){ //赞
					iv_zan.setImageResource(R.drawable.icon_zan1);
					if(zan+1 <= 0){
						tv_like.setText("赞");
			        	tv_like.setTextColor(color);
			         }else{
			        	tv_like.setText(new StringBuilder(String.valueOf(zan+1)).toString());
				        tv_like.setTextColor(color_blue);
			         }
					info.setIs_zan("1");
					info.setZan(String.valueOf(zan+1));
					Utility.animation(iv_zan);
				}else{ //取消赞
					iv_zan.setImageResource(R.drawable.icon_zan);
					if(zan-1 <= 0){
				        tv_like.setText("赞");
				        tv_like.setTextColor(color);
					}else{
					    tv_like.setText(new StringBuilder(String.valueOf(zan-1)).toString());
					    tv_like.setTextColor(color_blue);
					}
					info.setIs_zan("0");
					info.setZan(String.valueOf(zan-1));
				}
				
				// getView runs again and redraws from the updated info fields, so the row stays as
				// edited above after it is recycled.
				notifyDataSetChanged();
				//发送给服务器
				DataMgr.getInstance(context).zan(info.getTid(), info.getAuthorid());
			}
			
		}
	}; 

	/**
	 * Dates are shown with this constructor.
	 */
	public FriendCircleAdapter(Activity context, List<?> list, Handler handler) {
		super(context, list);
		this.handler = handler;
		init(context);

	}

	public FriendCircleAdapter(Activity context, List<?> list, Handler handler,
			boolean isShowDate) {
		super(context, list);
		this.isShowDate = isShowDate;
		this.handler = handler;
		init(context);
	}

	/**
	 * The options builder caches in memory only and decodes as RGB_565, which uses 2 bytes per
	 * pixel instead of ARGB_8888's 4.
	 */
	private void init(Activity context) {
		color = context.getResources().getColor(R.color.text2);
		color_blue = context.getResources().getColor(R.color.title_blue);
		imageLoader = ImageLoader.getInstance();
		optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565);
		user_id = SharedHelper.getInstance(context).getString("userId");

	}

	/**
	 * A null list is ignored and the old data stays. Otherwise the old list object is cleared
	 * before it is replaced, which also empties it for any other holder of that list.
	 */
	public synchronized void setList(List<FriendCircleInfo> list) {
		if (list != null) {
			// The same list passed back again keeps its items.
			if (list != dataList)
				dataList.clear();
			dataList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list for the change to
	 * show.
	 */
	public void setDelete(boolean flag) {
		this.isDelete = flag;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
		// findViewById lookups.
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_friend_circle, null);
			holder = new ViewHolder();
			holder.ll = (ViewGroup) view.findViewById(R.id.item_friend_ll);
			holder.iv_header = (ImageView) view
					.findViewById(R.id.item_friend_header);
			holder.tv_name = (TextView) view.findViewById(R.id.item_friend_name);
			holder.tv_sex = (TextView) view.findViewById(R.id.item_friend_sex);
			holder.tv_xingzuo = (TextView) view
					.findViewById(R.id.item_friend_xingzuo);
			holder.tv_time = (TextView) view.findViewById(R.id.item_friend_time);
			holder.iv_top = (ImageView) view.findViewById(R.id.item_friend_top);
			holder.iv_down = (ImageView) view.findViewById(R.id.item_friend_down);
			holder.tv_content = (TextView) view
					.findViewById(R.id.item_friend_content);
			holder.tv_vote = (TextView) view.findViewById(R.id.item_friend_vote);
			holder.iv_vote = (ImageView) view.findViewById(R.id.item_friend_ivVote);
			holder.tv_like = (TextView) view.findViewById(R.id.item_friend_zan);
			holder.iv_zan=(ImageView) view.findViewById(R.id.item_friend_ivZan);
			holder.gv = (GridView) view.findViewById(R.id.item_friend_gv);
			holder.ll_vote=(ViewGroup) view.findViewById(R.id.item_friend_voteLayout);
			holder.ll_like=(ViewGroup) view.findViewById(R.id.item_friend_zanLayout);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		final FriendCircleInfo info = (FriendCircleInfo) getItem(position);

		DisplayImageOptions option = null;
		// Only "1" gives the male label and placeholder. Any other value, including null, gives
		// the female ones.
		if ("1".equals(info.getSex())) {
			holder.tv_sex.setText("男");
			holder.iv_header.setImageResource(R.drawable.ic_header_man);
			option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man)
					.showImageForEmptyUri(R.drawable.ic_header_man).build();
		} else {
			holder.tv_sex.setText("女");
			holder.iv_header.setImageResource(R.drawable.ic_header_women);
			option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women)
					.showImageForEmptyUri(R.drawable.ic_header_women).build();
		}

		// The author's own posts use the locally held bitmap, while other authors' avatars are
		// loaded from a remote address built from the author id. The placeholder shows if that
		// load fails or the address is empty.
		if (user_id.equals(info.getAuthorid())) {
			holder.iv_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
		} else
			imageLoader
					.displayImage("http://static.example/app/upload/avatar/avatar_" + info.getAuthorid()
							+ ".jpg", holder.iv_header, option);

		String userName = info.getName();
		// A blank name falls back to a fixed nickname.
		if (!Utility.isBlank(userName)) {
			holder.tv_name.setText(userName);
		} else {
			holder.tv_name.setText("占星坊星友");
		}

		holder.tv_xingzuo.setText(info.getXingzuo());

		// The stored time is in seconds, and appending "000" makes it milliseconds. For example,
		// 1500000000 becomes "1500000000000".
		if (isShowDate)
			holder.tv_time.setText(DateFormat.formatMilliseconds(new StringBuilder(
					String.valueOf(info.getTime())).append("000").toString()));
		else
			holder.tv_time.setVisibility(View.GONE);

		// 心情
		if (!Utility.isBlank(info.getContent())) {
			holder.tv_content.setText(info.getContent());
			holder.tv_content.setVisibility(View.VISIBLE);
		} else
			holder.tv_content.setVisibility(View.GONE);

		int vote = 0;
		int like = 0;
		// Both parses share one try, so if the comment count fails to parse, the like count is not
		// parsed either and stays 0.
		try {
			vote = Integer.parseInt(info.getPinglun());
			like = Integer.parseInt(info.getZan());
		} catch (Exception e) {
			e.printStackTrace();
		}
		//评论
		if (vote == 0) {
			holder.tv_vote.setText("评论");
			holder.tv_vote.setTextColor(color);
			holder.iv_vote.setImageResource(R.drawable.icon_pinglun);
		} else {
			holder.tv_vote.setText(new StringBuilder(String.valueOf(vote)).toString());
			holder.tv_vote.setTextColor(color_blue);
			holder.iv_vote.setImageResource(R.drawable.icon_pinglun1);
		}
		
		//赞
		if(like <= 0){
			holder.tv_like.setText("赞");
		}else{
			holder.tv_like.setText(new StringBuilder(String.valueOf(like)).toString());
		}
		if("1".equals(info.getIs_zan())){
			holder.tv_like.setTextColor(color_blue);
			holder.iv_zan.setImageResource(R.drawable.icon_zan1);
		}else{
			holder.iv_zan.setImageResource(R.drawable.icon_zan);
			holder.tv_like.setTextColor(color);
		}

		// 图片
		final ArrayList<String> list_url = info.getUrls();
		// A null or empty URL list hides the grid. Otherwise a new UrlGridViewAdapter is made on
		// every bind, and tapping an image opens the browser at that index.
		if (list_url == null || list_url.size() == 0) {
			holder.gv.setVisibility(View.GONE);
		} else {
			UrlGridViewAdapter adapter = new UrlGridViewAdapter(context, list_url);
			holder.gv.setAdapter(adapter);
			holder.gv.setVisibility(View.VISIBLE);
			holder.gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Utility.imageBrower(context, position, list_url);
				}
			});
		}

		// 上下
		if (isDelete) {
			holder.iv_top.setImageResource(R.drawable.icon_delete);
			holder.iv_top.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 101;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
			holder.iv_top.setVisibility(View.VISIBLE);
		} else {

			//是否置顶了
			String is_top = info.getIs_top();
			// A blank or "0" is_top hides the icon. A pinned row also posts what=101 when its icon
			// is tapped.
			if (Utility.isBlank(is_top) || "0".equals(is_top)) {
				holder.iv_top.setVisibility(View.GONE);
			} else {
				holder.iv_top.setImageResource(R.drawable.icon_set_top);
				holder.iv_top.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = 101;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				});
				holder.iv_top.setVisibility(View.VISIBLE);
			}

		}

		// The down icon posts what=100 with the row position, for every row.
		holder.iv_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 100;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		// Opens the author's profile, passing the author id as "user_id".
		holder.iv_header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonInfoActivity.class);
				intent.putExtra("user_id", info.getAuthorid());
				context.startActivity(intent);
			}
		});

		// The two listeners are shared by all rows, so the position tags must be rewritten on each
		// bind or recycled rows would report stale positions.
		holder.ll.setOnClickListener(clickListener);
		holder.ll.setTag(position);
		
		//赞
		holder.ll_like.setTag(position);
		holder.ll_like.setOnClickListener(click_like);

		return view;
	}

	/**
	 * Read by the host after the detail activity returns, to find the row that was opened.
	 */
	public int getClickIndex() {
		return clickIndex;
	}

	public void setClickIndex(int clickIndex) {
		this.clickIndex = clickIndex;
	}

	/**
	 * Holds the views looked up once when a row is inflated.
	 */
	class ViewHolder {

        private ViewGroup ll,ll_vote,ll_like;
        private ImageView iv_header, iv_top, iv_down, iv_vote,iv_zan;
        private TextView tv_name, tv_content, tv_time, tv_sex, tv_xingzuo,tv_like,tv_vote;
        private GridView gv;
	}

}
