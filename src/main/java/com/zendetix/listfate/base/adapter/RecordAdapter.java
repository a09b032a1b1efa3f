/*
 * Builds one row per purchase record showing its 1-based position, product name and order date.
 * Each row also has a button that passes that RecordInfo to the hosting
 * RecordsOfConsumptionActivity through getRecordDetailInfo.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.RecordsOfConsumptionActivity;
import com.zendetix.listfate.base.entity.RecordInfo;
import com.zendetix.listfate.base.helper.Utility;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * 购买记录适配器
 * 
 */
public class RecordAdapter extends DataListAdapter {
	Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
		}
		
	};

	public RecordAdapter(Activity context, List<RecordInfo> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call, with the parent passed for layout params.
		// convertView is not reused.
		View view = inflater.inflate(R.layout.item_record, parent, false);
		TextView tv_position = (TextView) view.findViewById(R.id.item_record_position);
		TextView tv_service = (TextView) view.findViewById(R.id.item_record_service);
		TextView tv_time = (TextView) view.findViewById(R.id.item_record_time);
		Button btn_see = (Button) view.findViewById(R.id.item_record_see);

		final RecordInfo info = (RecordInfo) getItem(position);
		// Rows are numbered from 1, so position 0 shows "1".
		tv_position.setText((position + 1) + "");
		tv_service.setText(info.getProduct_name());
		String date = info.getOrder_time();
		
		// Only the text before the first space is kept, so "a b" becomes "a". Blank values and
		// values without a space are shown unchanged.
		if(!Utility.isBlank(date) && date.contains(" ")){
			date = date.substring(0, date.indexOf(" "));
		}
		tv_time.setText(date);

		btn_see.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Only RecordsOfConsumptionActivity handles the tap, so other hosts ignore it.
					// Exceptions from the call are caught and printed.
					if(context instanceof RecordsOfConsumptionActivity){
						((RecordsOfConsumptionActivity)context).getRecordDetailInfo(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return view;
	}

}
