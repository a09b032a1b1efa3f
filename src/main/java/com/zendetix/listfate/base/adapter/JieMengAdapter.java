/*
 * Shows JieMengInfo titles in item_jiemeng rows, inflating a fresh row on every call. The row
 * image is visible on all rows or on none, chosen once by isShow; INVISIBLE still keeps its layout
 * space.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.JieMengInfo;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class JieMengAdapter extends DataListAdapter{
	
	private boolean isShow;

	public JieMengAdapter(Activity context, List<?> dataList,boolean isShow) {
		super(context, dataList);
		this.isShow=isShow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.item_jiemeng, parent,false);
		TextView name=(TextView) view.findViewById(R.id.item_jiemeng_name);
		ImageView iv=(ImageView) view.findViewById(R.id.item_jiemeng_img);
		JieMengInfo info=(JieMengInfo) getItem(position);
		name.setText(info.getTitle());
		if(isShow)
			iv.setVisibility(View.VISIBLE);
		else
			iv.setVisibility(View.INVISIBLE);
		return view;
	}

}
