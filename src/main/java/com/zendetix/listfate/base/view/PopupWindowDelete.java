/*
 * Shows a full-screen, dimmed popup that lists the strings in data as rows of a ListView and hands
 * each row click to the caller's listener. The constructor builds everything in initView: it
 * inflates the layout, attaches the inner adapter, and sets size, focus, animation and background.
 * The adapter reads the data array held by the outer class and gives rows rounded or flat
 * backgrounds depending on where they sit in the list. A click on the root view closes the popup.
 */
package com.zendetix.listfate.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

/**
 * PopupWindow封装类
 */
public class PopupWindowDelete extends PopupWindow {

    private View view;
    private LayoutInflater inflater;
    private ListView listView;
    private PopuListviewAdapter myPopuListviewAdapter;
    /**
     * The adapter reads this array on every call rather than a copy, so its length sets the row
     * count and its entries set the row texts.
     */
    private String[] data;
    public PopupWindowDelete(Activity context, String[] data, AdapterView.OnItemClickListener itemClickListener) {

        super(context);
        initView(context, data, itemClickListener);
    }

    private void initView(Activity context, String[] data, AdapterView.OnItemClickListener itemClickListener) {
        //初始化界面
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data=data;
        // Inflated without a parent, so any size in the layout's root is ignored and the window's
        // size comes from the setWidth and setHeight calls below.
        view = inflater.inflate(R.layout.my_popuwindow, null);
        listView = (ListView) view.findViewById(R.id.my_popu_listview);
        myPopuListviewAdapter = new PopuListviewAdapter();
        listView.setAdapter(myPopuListviewAdapter);
        listView.setOnItemClickListener(itemClickListener);
        setContentView(view);
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        //设置弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);
        // Semi-transparent black (alpha 0xb0 of 0xff) fills the full-screen window and dims the
        // activity behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        // Clicks on the root view, such as on the dimmed area, close the popup, while row clicks
        // go to itemClickListener and do not close it here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    class PopuListviewAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so rows are never
            // reused.
            View view=inflater.inflate(R.layout.my_popuwindow_item,parent,false);
            TextView tv=(TextView)view.findViewById(R.id.my_popu_item_content);
            ImageView iv=(ImageView)view.findViewById(R.id.my_popu_item_img);
            iv.setVisibility(View.GONE);
            tv.setText(data[position]);
            // With 3 items, position 0 gets pop_top, 1 gets pop_center and 2 gets pop_bottom; with
            // 1 item the first two branches are ruled out by getCount()!=1, so position 0 gets
            // pop_one.
            if(position==0&&getCount()!=1){
                view.setBackgroundResource(R.drawable.pop_top);
            }else if(position==getCount()-1&&getCount()!=1){
                view.setBackgroundResource(R.drawable.pop_bottom);
            }else if(getCount()==1){
                view.setBackgroundResource(R.drawable.pop_one);
            }else {
                view.setBackgroundResource(R.drawable.pop_center);
            }
            return view;
        }
    }



}
