/*
 * Renders chat messages in one layout that holds both a received bubble and a sent bubble, showing
 * one and hiding the other. Each row formats the message's timestamp in seconds and sets a male or
 * female placeholder avatar by sex. It then shows either the logged-in user's locally stored
 * bitmap or an avatar that Universal Image Loader downloads from a URL built from the speaker's
 * uid. Tapping either avatar opens PersonInfoActivity for that uid. setDataList swaps in a new
 * list and refreshes the list.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.MessageInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.text.SimpleDateFormat;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * 聊天界面的适配器
 * 
 */
public class MessageAdapter extends MyBaseAdapter {
	
	/**
	 * This is the format for the time line above each message. Given a Long, SimpleDateFormat
	 * treats it as epoch milliseconds.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One builder is shared by all rows, and each row sets its fail and empty-URI images to the
	 * placeholder matching the sex before calling build(). Memory and disk caching are off, and
	 * RGB_565 uses 2 bytes per pixel.
	 */
	private DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);

	/**
	 * This is the logged-in user's id. A message whose uid matches it uses the local avatar bitmap
	 * instead of a download.
	 */
	private String user_id;

	public MessageAdapter(Activity context, List<MessageInfo> objects) {
		super(context, objects);
		user_id = SharedHelper.getInstance(context).getString("userId");
	}

	/**
	 * A null list is ignored, so the adapter keeps its current data.
	 */
	public void setDataList(List<MessageInfo> objects) {
		if (objects == null) {
			return;
		}

		this.dataList = objects;
		notifyDataSetChanged();
	}

	@Override
	public List<MessageInfo> getDataList() {
		return (List<MessageInfo>) this.dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MessageInfo message = (MessageInfo) getItem(position);
		String content = message.getContent();
		String speak_time = message.getSpeak_time();
		try {
			// A blank time takes its text from Utility.getStringDate(""). Otherwise seconds plus
			// "000" gives milliseconds. If parsing throws, the raw speak_time string is shown
			// unchanged.
			if (Utility.isBlank(speak_time)) {
				speak_time = Utility.getStringDate("");
			} else {
				speak_time = sDateFormat.format(Long.parseLong(speak_time + "000"));// 会话时间
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String name = message.getName();
		String speaker_role = message.getSpeaker_role();
		String sex = message.getSex();

		// A fresh view is inflated on every call and convertView is not reused, so no bubble
		// visibility carries over between rows.
		View view = mInflater.inflate(R.layout.item_message, parent, false);

		TextView tv_time = (TextView) view
				.findViewById(R.id.item_message_time);

		RelativeLayout rl_receive = (RelativeLayout) view
				.findViewById(R.id.rl_receive);
		ImageView rl_header = (ImageView) view.findViewById(R.id.receive_header);
		TextView rl_name = (TextView) view.findViewById(R.id.receive_name);
		TextView rl_content = (TextView) view.findViewById(R.id.receive_content);

		RelativeLayout sl_send = (RelativeLayout) view.findViewById(R.id.rl_send);
		ImageView sl_header = (ImageView) view.findViewById(R.id.send_header);
		TextView sl_name = (TextView) view.findViewById(R.id.send_name);
		TextView sl_content = (TextView) view.findViewById(R.id.send_content);

		// A speaker_role of "0" marks the user's own message. Any other value, including null, is
		// drawn as received.
		if (!"0".equals(speaker_role)) {// 另一个人对自己说话的情况
			sl_send.setVisibility(View.GONE);
			rl_receive.setVisibility(View.VISIBLE);
			DisplayImageOptions option;
			// The placeholder is set first so the header shows an image while the download runs or
			// when it fails.
			if ("1".equals(sex)) {
				rl_header.setImageResource(R.drawable.ic_header_man);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man).showImageForEmptyUri(R.drawable.ic_header_man).build();
			} else {
				rl_header.setImageResource(R.drawable.ic_header_women);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women).showImageForEmptyUri(R.drawable.ic_header_women).build();
			}
			
			if(user_id.equals(message.getUid())){
				rl_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
			}else{
				imageLoader.displayImage("http://avatars.example/upload/avatar/avatar_"+message.getUid()+".jpg", rl_header, option);
			}
			
			rl_name.setText(name);
			rl_content.setText(content);
			
			rl_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							context, PersonInfoActivity.class);
					intent.putExtra("user_id", message.getUid());// 传人的id过去
					context.startActivity(intent);
				}
			});

		} else {//说明是自己说的话
			rl_receive.setVisibility(View.GONE);
			sl_send.setVisibility(View.VISIBLE);
			DisplayImageOptions options;

			// As in the received branch, only "1" gives the male placeholder and anything else
			// gives the female one.
			if (!Utility.isBlank(sex) && "1".equals(sex)) {
				sl_header.setImageResource(R.drawable.ic_header_man);
				options = optionsBuilder.showImageOnFail(R.drawable.ic_header_man).showImageForEmptyUri(R.drawable.ic_header_man).build();
			} else {
				sl_header.setImageResource(R.drawable.ic_header_women);
				options = optionsBuilder.showImageOnFail(R.drawable.ic_header_women).showImageForEmptyUri(R.drawable.ic_header_women).build();
			}
			
			if(user_id.equals(message.getUid())){
				sl_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
			}else{
				imageLoader.displayImage("http://avatars.example/upload/avatar/avatar_"+message.getUid()+".jpg", sl_header, options);
			}
			
			sl_name.setText(name);
			sl_content.setText(content);
			
			// The own-bubble avatar also opens the profile for the message's uid.
			sl_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							context, PersonInfoActivity.class);
					intent.putExtra("user_id", message.getUid());// 传人的id过去
					context.startActivity(intent);
				}
			});
		}
		// The time is set after either branch because both bubbles share the one time line.
		tv_time.setText(speak_time);

		return view;
	}
}
