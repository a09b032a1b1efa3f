/*
 * Renders rows of CommunicationInfo: sender name, a formatted time with a fixed suffix, and an
 * avatar. Tapping the message icon opens a direct-message detail screen and tapping the avatar
 * opens a profile, both keyed by the sender's id. The signed-in user's id is read once at
 * construction and decides whether an avatar comes from a local bitmap or from the image loader.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendetix.listfate.base.activity.DirectMessageDetailActivity;
import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.CommunicationInfo;
import com.zendetix.listfate.base.helper.DateFormat;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.text.SimpleDateFormat;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class CommunicationAdapter extends MyBaseAdapter{
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions.Builder optionsBuilder;
	private String user_id;
	
	public CommunicationAdapter(Activity context,List<CommunicationInfo> obj) {
		super(context, obj);
		// The builder is shared by all rows; every getView sets both placeholder images before
		// build(), so one row's choice never carries into the next.
		optionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565);
		// Read once here; getView calls equals on it, so it must be non-null when rows are drawn.
		user_id=SharedHelper.getInstance(context).getString("userId");
	}
	
	/**
	 * A null list is ignored and the old data kept; otherwise the list is swapped and the view is
	 * told to redraw.
	 */
	public void setDataList(List<CommunicationInfo> objects){
		if(objects!=null){
			dataList=objects;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=mInflater.inflate(R.layout.item_communication, parent, false);
		TextView tv_time=(TextView) view.findViewById(R.id.item_communication_time);
		ImageView iv_header=(ImageView) view.findViewById(R.id.item_communication_header);
		TextView tv_name=(TextView) view.findViewById(R.id.item_communication_name);
		ImageView iv_sixin=(ImageView) view.findViewById(R.id.item_communication_sixin);
		final CommunicationInfo info=(CommunicationInfo) getItem(position);
		// A null item leaves the inflated row empty.
		if(info!=null){
			String speak_time=info.getDateline();
			try {
				if(Utility.isBlank(speak_time)){
					speak_time=Utility.getStringDate("");
				}else{
					// Dateline holds seconds; appending "000" turns e.g. "1700000000" into
					// "1700000000000" milliseconds before formatting, and if formatting throws the
					// raw dateline text is shown instead.
					speak_time=DateFormat.formatMilliseconds(speak_time+"000");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String name=info.getNick_name();
			String sex=info.getSex();
			DisplayImageOptions option;
			// Only "1" picks the male placeholder; a blank or any other value falls to the other
			// one.
			if(!Utility.isBlank(sex)&&"1".equals(sex)){//男
				iv_header.setImageResource(R.drawable.ic_header_man);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_man)
						.showImageForEmptyUri(R.drawable.ic_header_man).build();
			}else{
				iv_header.setImageResource(R.drawable.ic_header_women);
				option = optionsBuilder.showImageOnFail(R.drawable.ic_header_women)
						.showImageForEmptyUri(R.drawable.ic_header_women).build();
			}
			// The user's own entries use the locally stored bitmap instead of a network load.
			if(user_id.equals(info.getForm_id())){
				iv_header.setImageBitmap(Utility.getUserBitmap(context, 0, user_id));
			}else{
				imageLoader.displayImage("http://avatars.example/upload/avatar/avatar_"
						+ info.getForm_id() + ".jpg", iv_header, option);
			}
			
			tv_name.setText(name);
			tv_time.setText(speak_time+"  求交往");
			// The listeners capture this row's item as it was when the row was drawn.
			iv_sixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent =new Intent(context,DirectMessageDetailActivity.class);
					intent.putExtra("to_id", info.getForm_id());
		    	    context.startActivity(intent);
				}
			});
			iv_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,PersonInfoActivity.class);
					intent.putExtra("user_id", info.getForm_id());
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
}
