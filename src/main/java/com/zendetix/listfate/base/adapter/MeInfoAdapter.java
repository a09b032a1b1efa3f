/*
 * Builds one row per FriendCircleInfo post, showing the day and month from the post's timestamp in
 * seconds, its text, a grid of its image URLs and a delete icon. Tapping an image opens
 * Utility.imageBrower over all of that post's URLs at the tapped index. Tapping the delete icon
 * sends message 103, with the row position in arg1, to the hosting PersonInfoActivity's handler,
 * which acts on it.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.PersonInfoActivity;
import com.zendetix.listfate.base.entity.FriendCircleInfo;
import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.helper.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * 我的空间适配器
 * 
 */
public class MeInfoAdapter extends MyBaseAdapter {

	/**
	 * One Calendar is shared by every getView call and reset from each post's timestamp before day
	 * and month are read.
	 */
	private Calendar c;
	/**
	 * The logged-in user's id is read once here and compared with each post's author id to decide
	 * whether the delete icon shows.
	 */
	private String user_id;

	public MeInfoAdapter(Activity context, List<?> objects) {
		super(context, objects);
		c = Calendar.getInstance();
		user_id = SharedHelper.getInstance(context).getString("userId");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_me_info, parent, false);
		}
		
		TextView tv_day = (TextView) convertView.findViewById(R.id.item_meInfo_day);
		TextView tv_month = (TextView) convertView.findViewById(R.id.item_meInfo_month);
		ImageView iv_delete = (ImageView) convertView.findViewById(R.id.item_meInfo_delete);
		GridView gv = (GridView) convertView.findViewById(R.id.item_meInfo_gv);
		TextView tv_content = (TextView) convertView.findViewById(R.id.item_meInfo_content);
		
		FriendCircleInfo info = (FriendCircleInfo) getItem(position);
		if(info != null){
			int day = 0,month = 0;
			try {
				// The time is in seconds, so appending "000" makes milliseconds: "1500000000"
				// becomes 1500000000000. A non-numeric time throws here, and day and month stay at
				// 0.
				long ms = Long.parseLong(info.getTime()+"000");
				c.setTimeInMillis(ms);
				day = c.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, so January comes back as 0 and is shown as 1月.
				month = c.get(Calendar.MONTH) + 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A zero day means parsing failed, so the text is cleared instead of keeping a
			// recycled row's old value.
			if(day != 0){
				tv_day.setText(day+"");
			}else{
				tv_day.setText("");
			}

			if(month != 0){
				tv_month.setText(month+"月");
			}else{
				tv_month.setText("");
			}
			tv_content.setText(info.getContent());
			// Only the post's author sees the delete icon. Visibility is set both ways because
			// convertView may be a recycled row.
			if(!info.getAuthorid().equals(user_id)){
				iv_delete.setVisibility(View.GONE);
			}else{
				iv_delete.setVisibility(View.VISIBLE);
			}
			
			final ArrayList<String> urls = info.getUrls();
			
			// The grid is hidden for posts without images so a recycled row does not keep showing
			// another post's pictures.
			if(urls == null || urls.size() == 0){
				gv.setVisibility(View.GONE);
			}else{
				UrlGridViewAdapter adapter = new UrlGridViewAdapter(context, urls);
				gv.setAdapter(adapter);
				gv.setVisibility(View.VISIBLE);
				
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Utility.imageBrower(context, position, urls);
					}
				});
			}
			
			iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Only PersonInfoActivity handles the delete, so in any other host the tap
					// does nothing.
					if (context instanceof PersonInfoActivity) {
						PersonInfoActivity act = (PersonInfoActivity)context;
						Handler handler = act.getHandler();
						Message msg = new Message();
						// 通知页面删除该条动态
						msg.what = 103;
						msg.arg1 = position;
						handler.sendMessage(msg);
						
					}
					
				}
			});
		}
		
		return convertView;
	}
}
