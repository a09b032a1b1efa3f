/*
 * Shows a string array as a list inside a full-screen popup with a translucent dark backdrop, and
 * can mark one entry as checked with an icon and a highlight color. Each constructor stores its
 * options, loads the color, then calls initView. initView inflates the layout, sizes and places
 * the list, builds the inner adapter and attaches the caller's item-click listener. The adapter
 * reads the outer data, inflater and color fields, so these are shared state that must be set
 * before any row is drawn. setChenkedID later moves the mark and makes the list redraw.
 */
package com.zendetix.listfate.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

public class MyPopupWindow extends PopupWindow {
	private ListView listView ;
	private String[] data ;
	private View view ;
	private LayoutInflater inflater ;
	private MyPopuListviewAdapter myPopuListviewAdapter ;
	/**
	 * A value of -1 means no entry is checked, and the adapter hides the check icon on every row
	 * for any negative value.
	 */
	private int checked = -1 ;
	/**
	 * Zero or a negative value leaves the layout's own gravity and the list margins as they are.
	 */
	private int gravity ;
	/**
	 * The checked index and gravity are stored before initView runs, because initView reads both
	 * fields. Every constructor loads the highlight color that setChenkedID's entry is drawn in.
	 */
	public MyPopupWindow(Activity context,String[] data,float width,int gravity,int checked,AdapterView.OnItemClickListener ic) {
		super(context);
		this.gravity = gravity ;
		this.checked = checked ;
		color = context.getResources().getColor(R.color.blue);
		initView(context, data, width, ic);
	}
	/**
	 * checked stays at -1, so no row is marked.
	 */
	public MyPopupWindow(Activity context,String[] data,float width,int gravity,AdapterView.OnItemClickListener ic) {
		super(context);
		this.gravity = gravity ;
		color = context.getResources().getColor(R.color.blue);
		initView(context, data, width, ic);
	}
	/**
	 * gravity stays 0 and checked stays -1, so neither the placement nor the mark changes.
	 */
	public MyPopupWindow(Activity context,String[] data,float width,AdapterView.OnItemClickListener ic) {
		super(context);
		color = context.getResources().getColor(R.color.blue);
		initView(context, data, width, ic);
	}
	private void initView(Activity context,String[] data,float width,AdapterView.OnItemClickListener ic){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		this.data = data ;
		view = inflater.inflate(R.layout.my_popuwindow, null) ;
		listView = (ListView) view.findViewById(R.id.my_popu_listview) ;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams() ;
		Display d = context.getWindowManager().getDefaultDisplay() ;
		// A width in (0, 1] is a fraction of the screen width. For example, 0.8 on a
		// 1080-pixel-wide display gives 864 pixels, and the list height becomes 40% of the screen
		// height. Any other width keeps the size set in the layout.
		if(width > 0 && width <= 1){
			lp.width = (int) (d.getWidth() * width) ;
			lp.height = (int) (d.getHeight() * 0.4) ;
			listView.setLayoutParams(lp);
		}
		// When the container's gravity places the list, its margins are cleared so that the
		// gravity alone decides where the list sits.
		if(gravity>0){
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.layout) ;
			ll.setGravity(gravity) ;
			lp.setMargins(0, 0, 0, 0) ;
			listView.setLayoutParams(lp);
		}
		// The adapter copies checked at this point, so later changes must go through setChenkedID
		// to reach it.
		myPopuListviewAdapter = new MyPopuListviewAdapter(checked) ;
		listView.setAdapter(myPopuListviewAdapter);
		listView.setOnItemClickListener(ic);
		this.setContentView(view) ;
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB black with alpha 0xb0 dims what lies beneath the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A tap that reaches the root view outside the list rows dismisses the popup.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss() ;
			}
		});
	}
	
	class MyPopuListviewAdapter extends BaseAdapter{
		private int checkedID ;

		public MyPopuListviewAdapter(int checkedID) {
			this.checkedID = checkedID ;
		}
		@Override
		public int getCount() {
			
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row and never reuses convertView, so every row's state
			// comes fresh from checkedID and data.
			View v = inflater.inflate(R.layout.my_popuwindow_item, parent,false) ;
			TextView tv = (TextView) v.findViewById(R.id.my_popu_item_content) ;
			ImageView iv = (ImageView) v.findViewById(R.id.my_popu_item_img) ;
			// With a negative checkedID no row shows the icon. Otherwise only the checked row
			// shows it and takes the highlight color, unless that row's text is the batch-delete
			// label.
			if(checkedID < 0){
				iv.setVisibility(View.GONE) ;
			} else {
				if(position == checkedID && !"批量删除".equals(data[position])){
					iv.setVisibility(View.VISIBLE) ;
					tv.setTextColor(color);
				} else {
					iv.setVisibility(View.GONE) ;
				}
			}
			tv.setText(data[position]) ;
			// The background follows the row's position. With 3 rows, row 0 gets the top shape,
			// row 2 the bottom shape and row 1 the center shape. A single row gets the one-row
			// shape.
			if(position == 0 && getCount() !=1){
				v.setBackgroundResource(R.drawable.pop_top);
			} else if(position == getCount() - 1 && getCount()!=1){
				v.setBackgroundResource(R.drawable.pop_bottom);
			} else if(getCount() == 1){
				v.setBackgroundResource(R.drawable.pop_one);
			} else {
				v.setBackgroundResource(R.drawable.pop_center);
			}
			return v;
		}
		/**
		 * Redraws the visible rows so the icon and color move to the new entry.
		 */
		public void setChenkedID(int  checkedID){
			this.checkedID = checkedID ;
			notifyDataSetChanged() ;
		}
		
	}
	/**
	 * The highlight color for the checked row, loaded in every constructor.
	 */
	private int color ;
	/**
	 * Accepts indexes from 0 up to data.length. Any other value, or a call made before the adapter
	 * and data exist, leaves the mark unchanged.
	 */
	public void setChenkedID(int checkedID){
		if(myPopuListviewAdapter!= null && data!=null){
			if(checkedID > -1 && checkedID <= data.length){
				this.checked = checkedID ;
				myPopuListviewAdapter.setChenkedID(checkedID);
			}
		}
	}
}
