/*
 * Renders FriendCircleVoteInfo entries on the detail screen. Each row shows the poster's avatar,
 * name, time, subject text and an optional reply-to name, and the divider is hidden under the last
 * row. Tapping the avatar, the name or the reply-to name sends what=100 with a Bundle of "id" and
 * "name" to the handler of the hosting FriendCircleDetailActivity. The adapter's context must
 * therefore be that activity. Every getView call inflates a fresh row.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.FriendCircleDetailActivity;
import com.zendetix.listfate.base.entity.FriendCircleVoteInfo;
import com.zendetix.listfate.base.helper.DateFormat;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class FriendCircleDetailVoteAdapter extends MyBaseAdapter {
	private ImageLoader imageLoader;
	private DisplayImageOptions.Builder optionsBuilder;
	/**
	 * Read under "userId"; entries whose sender id matches it show the local user bitmap.
	 */
	private String user_id;

	public FriendCircleDetailVoteAdapter(Activity context,
			List<FriendCircleVoteInfo> list) {
		super(context, list);
		imageLoader = ImageLoader.getInstance();
		optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
		user_id = SharedHelper.getInstance(context).getString("userId");

	}

	/**
	 * A null list is ignored. Otherwise the previous list object is cleared before being replaced,
	 * unless the same list is passed back.
	 */
	public synchronized void setList(List<?> list) {
		if (list != null) {
			// The same list passed back again keeps its items.
			if (list != dataList)
				dataList.clear();
			dataList = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Reads the id and name that getView stored under two view-id tag keys. The cast throws if the
	 * context is not a FriendCircleDetailActivity.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FriendCircleDetailActivity activity=(FriendCircleDetailActivity)FriendCircleDetailVoteAdapter.this.context;
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("id", (String)v.getTag(R.id.item_friendVote_header));
			bundle.putString("name", (String)v.getTag(R.id.item_friendVote_name));
			msg.setData(bundle);
			msg.what=100;
			activity.getHandler().sendMessage(msg);
		}
	};

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// The convert view is ignored, so every row starts from the layout's default visibilities
		// and no reset is needed.
		view = mInflater.inflate(R.layout.item_friend_vote, null);
		ViewHolder holder = new ViewHolder();
		holder.iv_header = (ImageView) view
				.findViewById(R.id.item_friendVote_header);
		holder.tv_name = (TextView) view.findViewById(R.id.item_friendVote_name);
		holder.tv_time = (TextView) view.findViewById(R.id.item_friendVote_time);
		holder.tv_content = (TextView) view
				.findViewById(R.id.item_friendVote_content);
		holder.line=view.findViewById(R.id.item_friendVote_line);
		holder.hf_name=(TextView) view.findViewById(R.id.item_friendVote_hfName);
		holder.tv_hf=view.findViewById(R.id.item_friendVote_hf);
		view.setTag(holder);

		FriendCircleVoteInfo info = (FriendCircleVoteInfo) getItem(position);
		DisplayImageOptions option=null;
		// Only "1" picks the male placeholder; any other value picks the female one.
		if ("1".equals(info.getFrom_sex())) {
			holder.iv_header.setImageResource(R.drawable.ic_header_man);
			option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man)
					.showImageForEmptyUri(R.drawable.ic_header_man).build();
		} else {
			holder.iv_header.setImageResource(R.drawable.ic_header_women);
			option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women)
					.showImageForEmptyUri(R.drawable.ic_header_women).build();
		}
		// The user's own entries show the locally held bitmap. Other senders' avatars are loaded
		// from a remote address built from the sender id, with the placeholder on failure.
		if (user_id.equals(info.getForm_id())) {
			holder.iv_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
		} else
			imageLoader
					.displayImage("http://static.example/app/upload/avatar/avatar_" + info.getForm_id()
							+ ".jpg", holder.iv_header, option);
		
		String name=info.getForm_nick_name();
		if(!Utility.isBlank(name))
        	holder.tv_name.setText(name);
        else
        	holder.tv_name.setText("占星坊星友");
		
        // Seconds become milliseconds by appending "000" before formatting.
        holder.tv_time.setText(DateFormat.formatMilliseconds(new StringBuilder(String.valueOf(info.getDateline())).append("000").toString()));
        if(!Utility.isBlank(info.getSubject()))
        	holder.tv_content.setText(info.getSubject());
        else
        	holder.tv_content.setVisibility(View.GONE);
        String to_name=info.getTo_nick_name();
        // A blank reply-to name hides both the reply label and the name.
        if(Utility.isBlank(to_name)){
        	holder.hf_name.setVisibility(View.GONE);
        	holder.tv_hf.setVisibility(View.GONE);
        }else{
        	holder.hf_name.setText(to_name);
        	holder.hf_name.setVisibility(View.VISIBLE);
        	holder.tv_hf.setVisibility(View.VISIBLE);
        }
			
		// The divider is hidden only under the final row, where position equals getCount() - 1.
		if (getCount()-1 == position) {
			holder.line.setVisibility(View.GONE);
		} else
			holder.line.setVisibility(View.VISIBLE);

		//点击事件
		holder.iv_header.setOnClickListener(clickListener);
		holder.iv_header.setTag(R.id.item_friendVote_header,info.getForm_id());
		holder.iv_header.setTag(R.id.item_friendVote_name,info.getForm_nick_name());
		holder.tv_name.setOnClickListener(clickListener);
		holder.tv_name.setTag(R.id.item_friendVote_header,info.getForm_id());
		holder.tv_name.setTag(R.id.item_friendVote_name,info.getForm_nick_name());
		holder.hf_name.setOnClickListener(clickListener);
		holder.hf_name.setTag(R.id.item_friendVote_header,info.getTo_id());
		holder.hf_name.setTag(R.id.item_friendVote_name,info.getTo_nick_name());
		return view;
	}

	class ViewHolder {
		private ImageView iv_header;
		private TextView tv_name, tv_content, tv_time,hf_name;
		private View line,tv_hf;
	}

}
