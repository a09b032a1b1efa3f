/*
 * Builds one row per LanMuInfo item with its title and content, a pay icon shown or hidden by
 * isShow, and a star or default icon chosen by showStar; both flags apply to every row the next
 * time getView runs.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendetix.listfate.base.entity.LanMuInfo;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class CesuanResultAdapter extends DataListAdapter {
	private boolean showStar=false;
	private boolean isShow;
	
	/**
	 * Items in dataList must be LanMuInfo, since getView casts each one.
	 */
	public CesuanResultAdapter(Activity context,List<?> dataList,boolean isShow) {
		super(context, dataList);
		this.isShow=isShow;
	}
	public void setList(List<LanMuInfo> list,boolean isShow){
		this.dataList = list;
		this.isShow=isShow;
	}
	public void setShowStar(boolean showStar){
		this.showStar=showStar;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.item_cesuan_result, parent,
				false);
		TextView tv_title=(TextView) view.findViewById(R.id.item_cesuanResult_lanmu);
		TextView content=(TextView) view.findViewById(R.id.item_cesuanResult_content);
		ImageView iv=(ImageView) view.findViewById(R.id.item_cesuanResult_pay);
		ImageView img=(ImageView) view.findViewById(R.id.item_cesuanResult_img);
		LanMuInfo info=(LanMuInfo) getItem(position);
		tv_title.setText(info.getTitle());
		content.setText(info.getContent());
		if(isShow){
			iv.setVisibility(View.VISIBLE);
		}else{
			iv.setVisibility(View.GONE);
		}
		if(showStar){
			img.setImageResource(R.drawable.icon_star);
		}else{
			img.setImageResource(R.drawable.icon_sndy_lanmu);
		}
		return view;
	}
}
