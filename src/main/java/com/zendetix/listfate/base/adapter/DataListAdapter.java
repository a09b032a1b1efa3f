package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.LayoutInflater;

import java.util.List;

/**
 * The app's second list adapter base: MyBaseAdapter, with the
 * inflater under the name these subclasses use, and setDataList, which swaps the list and redraws.
 * Subclasses write getView.
 */
public abstract class DataListAdapter extends MyBaseAdapter {

	protected LayoutInflater inflater;

	public DataListAdapter(Activity context, List<?> dataList) {
		super(context, dataList);
		this.inflater = mInflater;
	}

	public void setDataList(List<?> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}
}
