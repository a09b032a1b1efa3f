/*
 * Supplies a grid of twelve cells. Each cell shows one of twelve fixed drawables, and beside it
 * the entry at the same position from the stars string array and from the star_times string array.
 * Cell views are recycled through a ViewHolder tag.
 */
package com.zendetix.listfate.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

/**
 * 
 * 为gridview提供数据
 */
public class MyGridViewAdapter extends BaseAdapter {
	private int[] imgs;
	private String[] stars;
	private String[] star_times;
	private Context context;

	public MyGridViewAdapter(Context context) {
		this.context = context;
		// Both arrays are read once from resources and indexed by grid position, so each needs at
		// least twelve entries to match imgs.
		stars = context.getResources().getStringArray(R.array.stars);
		star_times = context.getResources().getStringArray(R.array.star_times);
		// The order here decides which picture goes with each text: position 0 pairs icon_sx_21
		// with stars[0] and star_times[0].
		imgs = new int[] { R.drawable.icon_sx_21, R.drawable.icon_sx_22,
				R.drawable.icon_sx_23, R.drawable.icon_sx_24,
				R.drawable.icon_sx_25, R.drawable.icon_sx_26,
				R.drawable.icon_sx_27, R.drawable.icon_sx_28,
				R.drawable.icon_sx_29, R.drawable.icon_sx_30,
				R.drawable.icon_sx_31, R.drawable.icon_sx_32 };
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed drawable id, not the text.
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the cell is inflated and its three child views are cached in the tag.
		// Recycled cells read them back instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_gv_iv);
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_gv_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_gv_tv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv.setImageResource(imgs[position]);
		holder.tv1.setText(stars[position]);
		holder.tv2.setText(star_times[position]);
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView tv1;
		public TextView tv2;
	}
}
