package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.XLCSResultInfo;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

/**
 * The psychology quiz list of XLCSResultActivity: one row per quiz showing its title, in the
 * title row layout item_jiemeng.
 */
public class XLCSResultAdapter extends DataListAdapter {

	public XLCSResultAdapter(Activity context, List<XLCSResultInfo> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_jiemeng, parent, false);
		TextView name = (TextView) view.findViewById(R.id.item_jiemeng_name);
		XLCSResultInfo info = (XLCSResultInfo) getItem(position);
		name.setText(info.getTitle());
		return view;
	}
}
