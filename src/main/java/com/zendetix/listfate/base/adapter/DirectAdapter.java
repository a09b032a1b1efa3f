/*
 * Renders rows of DirectInfo: avatar, name followed by the formatted time, and message text, with
 * a button that hands the row's position and item to the hosting DirectMessageActivity. Avatars
 * and times follow the same rules as the communication list: the user's own avatar comes from a
 * local bitmap, others from the image loader with sex-based placeholders, and seconds are turned
 * into milliseconds before formatting.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.DirectMessageActivity;
import com.zendetix.listfate.base.entity.DirectInfo;
import com.zendetix.listfate.base.helper.DateFormat;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class DirectAdapter extends MyBaseAdapter{
	private String user_id;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions.Builder optionsBuilder;
	
	/**
	 * The context must be a DirectMessageActivity, because the see button casts it; any other
	 * activity fails with ClassCastException on tap.
	 */
	public DirectAdapter(Activity context,List<DirectInfo> obj) {
		super(context, obj);
		optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
		user_id=SharedHelper.getInstance(context).getString("userId");
	}
	
	public void setDataList(List<DirectInfo> objects){
		if(objects!=null){
			dataList=objects;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView.
		View view=mInflater.inflate(R.layout.item_direct, parent, false);
		ImageView iv_header=(ImageView) view.findViewById(R.id.item_direct_header);
		ImageView iv_see=(ImageView) view.findViewById(R.id.item_direct_see);
		TextView tv_name=(TextView) view.findViewById(R.id.item_direct_name);
		TextView tv_content=(TextView) view.findViewById(R.id.item_direct_content);
		final DirectInfo info=(DirectInfo) getItem(position);
		if(info!=null){
			String speak_time=info.getDateline();
			try {
				if(Utility.isBlank(speak_time)){
					speak_time=Utility.getStringDate("");
				}else{
					// For example "1600000000" seconds becomes "1600000000000" milliseconds; on
					// failure the raw value stays.
					speak_time=DateFormat.formatMilliseconds(speak_time+"000");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String name=info.getNick_name();
			String sex=info.getSex();
			DisplayImageOptions option;
			if(!Utility.isBlank(sex)&&"1".equals(sex)){//男
				iv_header.setImageResource(R.drawable.ic_header_man);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man)
						.showImageForEmptyUri(R.drawable.ic_header_man).build();
			}else{
				iv_header.setImageResource(R.drawable.ic_header_women);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women)
						.showImageForEmptyUri(R.drawable.ic_header_women).build();
			}
			// Compares against the sender id, so user_id must be non-null here.
			if(user_id.equals(info.getFrom_id())){
				iv_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
			}else{
				imageLoader.displayImage("http://avatars.example/upload/avatar/avatar_"
						+ info.getFrom_id() + ".jpg", iv_header, option);
			}
			// Name and time share one text view, separated by three spaces.
			tv_name.setText(name+"   "+speak_time);
			tv_content.setText(info.getContext());
			// position is final so the listener reports the index this row had when it was drawn.
			iv_see.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DirectMessageActivity act=(DirectMessageActivity) context;
					act.toDetail(position,info);
				}
			});
		}
		return view;
	}
}
