/*
 * Splits an array of drawable ids into pages of four, each page a GridView, and lets the user pick
 * one drawable across all pages. Every page view is built once in the constructor and reused by
 * instantiateItem and destroyItem. A tap stores the tapped drawable id, marks that cell on its
 * page and clears the mark on every other page; getSelectedPosition then turns the stored id back
 * into its index in the original array.
 */
package com.zendetix.listfate.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class ViewPagerAdapter extends PagerAdapter {

	private LayoutInflater mInflater;
	private HashMap<Integer, List<Integer>> map;
	private int[] imgs;

	private List<GridView> views = new ArrayList<GridView>();
	/**
	 * Holds the tapped drawable id, not an index; -1 until the first tap.
	 */
	int selectedPosition=-1; //点中布局时更改

	public ViewPagerAdapter(Context context,int[] resIds) {
		mInflater = LayoutInflater.from(context);

		imgs = resIds;

		LayoutInflater inflater = LayoutInflater.from(context);
		// The page count rounds up: 10 ids give 10 / 4 = 2 with remainder 2, so 3 pages. A null or
		// empty array leaves pageSize at 0, so no pages are built.
		if (resIds != null && resIds.length != 0) {
			int i = resIds.length / 4;
			int j = resIds.length % 4;
			if (j != 0) {
				pageSize = i+1;
			}else{
				pageSize = i;
			}
		}

		int k=0,n=0;
		map = new HashMap<Integer, List<Integer>>();
		// Page i takes the ids whose index is from 4*i up to but not including 4*(i+1); for 10 ids
		// the pages hold indices 0 to 3, 4 to 7 and 8 to 9.
		for (int i=0;i<pageSize;i++){
			List<Integer> res = new ArrayList<Integer>();
			n=(i+1)*4;
			for (int j=0,t=resIds.length;j<t;j++){
				if (j>=k && j<n){
					res.add(resIds[j]);
				}
			}
			k=n;
			map.put(i, res);

			GridView gv =(GridView) inflater.inflate(R.layout.item_viewpager, null);
			GridViewAdapter adapter = new GridViewAdapter(context,map.get(i));
			gv.setAdapter(adapter);

			// Captured so the listener knows which page was tapped.
			final int page = i;
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {


					selectedPosition = (int) parent
							.getItemAtPosition(position);
					// Only the tapped page keeps a mark, so at most one cell across all pages is
					// selected.
					for (int i = 0; i < pageSize; i++) {
						GridView pageGrid = views.get(i);
						GridViewAdapter ad = (GridViewAdapter) pageGrid.getAdapter();
						if (ad != null){
							if (i == page) {
								ad.setSelected(position);
							}else{
								ad.setSelected(-1);
							}
						}
					}

				}
			});
			views.add(gv);
		}
	}

	int pageSize;
	public int getPageSize(){
		return pageSize;
	}

	//如果是随机的数字最好不要用这样的方法，采用直接返回指定的值最好
	public int getSelectedPosition(){
		// Returns the index of the first array entry equal to the stored id, so a repeated id maps
		// to its first index; -1 if nothing was tapped or no entry matches.
		int index = -1;
		for (int i=0;i<imgs.length;i++){
			if (selectedPosition == imgs[i]){
				index = i;
				break;
			}
		}
		return index;

	}

	@Override
	public int getCount() {
		return pageSize;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position % pageSize));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are the prebuilt grids, added only when not already attached to a parent.
		GridView gv = views.get(position % pageSize);
		if (gv.getParent() == null) {
			((ViewPager) container).addView(gv, 0);
		}
		return gv;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself, so identity is the
		// match.
		return view == object;
	}

	class GridViewAdapter extends BaseAdapter {

		private List<Integer> dataList;

		public GridViewAdapter(Context context, List<Integer> objs) {
			this.dataList = objs;
		}

		/**
		 * Index of the marked cell within this page; -1 means none is marked.
		 */
		private int selected = -1;

		public void setSelected(int position) {
			this.selected = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = mInflater.inflate(R.layout.item_grid_light,
					parent, false);
			ImageView iv = (ImageView) inflate.findViewById(R.id.item_light);
			ImageView iv_selected = (ImageView) inflate
					.findViewById(R.id.item_light_selected);
			iv.setImageResource((Integer) getItem(position));
			// The overlay shows only on the marked cell, so a value of -1 hides it on every cell.
			if (selected >= 0 && selected == position) {
				iv_selected.setVisibility(View.VISIBLE);
			}else{
				iv_selected.setVisibility(View.GONE);

			}
			return inflate;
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

}
