/*
 * Shows an icon and a label for each position from two parallel arrays passed in, and reuses row
 * views through a ViewHolder stored as the view's tag.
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
 * 自定义适配器
 */
public class MyAdapter extends BaseAdapter {
	private int[] imgs;
	private String texts[];
	private Context context;

	public MyAdapter(Context context, int imgs[], String texts[]) {
		this.context = context;
		this.imgs = imgs;
		this.texts = texts;
	}

	@Override
	public int getCount() {
		// The count comes from imgs alone, so texts needs at least as many entries or getView
		// throws ArrayIndexOutOfBoundsException.
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id, boxed as an Integer.
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the row is inflated and its two child views are cached in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.layout_img, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv.setImageResource(imgs[position]);
		holder.tv.setText(texts[position]);
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}
}
