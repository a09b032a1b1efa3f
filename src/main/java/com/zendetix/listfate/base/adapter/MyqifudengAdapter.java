/*
 * Lists QifudengInfo records. Each row shows the record's content, the first ten characters of its
 * start and end times, and two images and a title chosen by the record's id. Each id string maps
 * to one index shared by texts, LightActivity.imgs and LightActivity.imgs2, so those three arrays
 * have to stay in the same order.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.QifudengInfo;
import com.zendetix.listfate.light.activity.LightActivity;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class MyqifudengAdapter extends DataListAdapter {
	private Context context;
	/**
	 * This is the index into texts, LightActivity.imgs and LightActivity.imgs2. It is a field, so
	 * it keeps its value between getView calls.
	 */
	private int index = 0;
	/**
	 * Fifteen title strings, one for each index from 0 to 14.
	 */
	private int texts[] = { R.string.str_light1, R.string.str_light2, R.string.str_light3, R.string.str_light4, R.string.str_light5, R.string.str_light6, R.string.str_light7, R.string.str_light8, R.string.str_light9, R.string.str_light10, R.string.str_light11,
			R.string.str_light12, R.string.str_light13, R.string.str_light14, R.string.str_light15 };

	public MyqifudengAdapter(Activity context, List<QifudengInfo> dataList) {
		super(context, dataList);
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 先找到view对象及控件
		View view;

		// A fresh view is inflated on every call and convertView is not used.
		view = LayoutInflater.from(context).inflate(R.layout.item_myqifudeng,
				null);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_light);
		ImageView iv_2 = (ImageView) view.findViewById(R.id.iv_light2);

		// A null item, id or time, or a time shorter than ten characters, throws inside this
		// block. The exception is caught and the rest of the row is left unset.
		try {

			QifudengInfo info = (QifudengInfo) getItem(position);
			// Ids "18" down to "8" map to indexes 0 to 10, and ids "22" down to "19" map to 11 to
			// 14. For example, id "20" gives 13, so the title is str_light14 and the images are
			// imgs[13] and imgs2[13].
			String id = info.getId();
			tv_content.setText(info.getContent());
			// substring(0, 10) keeps the first ten characters of each time. A shorter string
			// throws StringIndexOutOfBoundsException.
			tv_time.setText(info.getLight_start().substring(0, 10) + " - "
					+ info.getLight_end().substring(0, 10));

			// 按灯的id确定图片和标题的下标
			if (id.equals("18")) {
				index = 0;
			} else if (id.equals("17")) {
				index = 1;
			} else if (id.equals("16")) {
				index = 2;
			} else if (id.equals("15")) {
				index = 3;
			} else if (id.equals("14")) {
				index = 4;
			} else if (id.equals("13")) {
				index = 5;
			} else if (id.equals("12")) {
				index = 6;
			} else if (id.equals("11")) {
				index = 7;
			} else if (id.equals("10")) {
				index = 8;
			} else if (id.equals("9")) {
				index = 9;
			} else if (id.equals("8")) {
				index = 10;
			} else if (id.equals("22")) {
				index = 11;
			} else if (id.equals("21")) {
				index = 12;
			} else if (id.equals("20")) {
				index = 13;
			} else if (id.equals("19")) {
				index = 14;
			}

			// The same index picks both images and the title, which keeps the three arrays aligned
			// by position.
			iv_1.setImageResource(LightActivity.imgs[index]);
			iv_2.setImageResource(LightActivity.imgs2[index]);
			tv_title.setText(texts[index]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	class ViewHolder {

		TextView tv_time;
		TextView tv_title;
		TextView tv_content;
		ImageView iv_1;
		ImageView iv_2;

	}
}
