/*
 * Builds item_lanzuan tiles from String items, each with an icon taken from resourcesID at the
 * same position. The background is chosen by type: 0, 1 and 2 each pick a drawable, and other
 * values keep the layout's default.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class LanzuanAdapter extends DataListAdapter {
	
	private int type;
	
	/**
	 * Indexed by row position, so it needs at least getCount() entries or getView throws.
	 */
	int[] resourcesID;

	public LanzuanAdapter(Activity context,int type,int [] resourcesID, List<?> dataList) {
		super(context, dataList);
		this.type=type;
		this.resourcesID=resourcesID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.item_lanzuan,parent,false);
		ImageView img = (ImageView) view.findViewById(R.id.item_lanzuan_img);
		TextView text = (TextView) view.findViewById(R.id.item_lanzuan_text);
		
		if(type==0){
			view.setBackgroundResource(R.drawable.icon_lahy_bg);
		}else if(type==1){
			view.setBackgroundResource(R.drawable.icon_sycf_bg);
		}else if(type==2){
			view.setBackgroundResource(R.drawable.icon_mgys_bg);
		}
		img.setImageResource(resourcesID[position]);
		// Items are cast to String, so the data list must hold strings.
		text.setText((String)getItem(position));
		return view;
	}

}
