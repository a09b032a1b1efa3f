package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stands for the app's second list adapter base, rebuilt from its subclasses: holds the activity,
 * an inflater and the list; rows are the list's items, and setDataList swaps the list and redraws.
 * Subclasses write getView.
 */
public abstract class DataListAdapter extends BaseAdapter {

	protected Activity context;
	protected LayoutInflater inflater;
	protected List<?> dataList;

	public DataListAdapter(Activity context, List<?> dataList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	public void setDataList(List<?> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
