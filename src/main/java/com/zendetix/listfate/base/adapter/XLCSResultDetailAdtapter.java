/*
 * Lists answer options, each row showing its gid and gval text, and tracks one selected row whose
 * icon differs from the rest.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.AnswerInfo;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class XLCSResultDetailAdtapter extends DataListAdapter {

	public XLCSResultDetailAdtapter(Activity context, List<?> dataList) {
		super(context, dataList);
	}

	/**
	 * Index of the selected row, -1 until setSelected is called; setSelected redraws the list so
	 * the icons follow the new value.
	 */
	private int selected = -1;

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selected;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = inflater
				.inflate(R.layout.item_xlcsresult_anwser, parent, false);
		ImageView iv = (ImageView) inflate
				.findViewById(R.id.item_XLCS_answer_iv);
		TextView tv_gid = (TextView) inflate
				.findViewById(R.id.item_XLCS_answer_gid);
		TextView tv_gval = (TextView) inflate
				.findViewById(R.id.item_XLCS_answer_gval);

		AnswerInfo info = (AnswerInfo) getItem(position);
		tv_gid.setText(info.getGid());
		tv_gval.setText(info.getGval());

		// Only the row whose position equals selected gets the selected icon; every other row, and
		// every row while selected is -1, gets the default one.
		if (selected == position) {
			iv.setImageResource(R.drawable.icon_selected);
		} else {
			iv.setImageResource(R.drawable.icon_default);
		}
		return inflate;
	}
}
