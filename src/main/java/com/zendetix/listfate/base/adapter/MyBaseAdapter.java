package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The app's list adapter base: holds the activity, an
 * inflater and the list; rows are the list's items. Subclasses write getView and, where they need
 * one, their own typed setDataList / setList (so this class declares neither).
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Activity context;
	protected LayoutInflater mInflater;
	protected List<?> dataList;

	public MyBaseAdapter(Activity context, List<?> dataList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	public List<?> getDataList() {
		return dataList;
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
