/*
 * Builds one row per TenYearInfo, showing its id in a position badge next to its text fields, with
 * a button that hands the row's item to the hosting activity. Each call inflates a new row, and
 * the first row's badge uses a different background from the rest.
 */
package com.zendetix.listfate.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendetix.listfate.base.activity.TenYearResultActivity;
import com.zendetix.listfate.base.entity.TenYearInfo;

import java.util.List;

import net.z45ef.ga2c28cgff.R;

public class TenYearResultAdapter extends DataListAdapter {

    public TenYearResultAdapter(Activity context, List<TenYearInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflate = inflater.inflate(R.layout.item_tenyear, parent, false);

        TextView tv_position = (TextView) inflate.findViewById(R.id.item_tenYear_position);
        TextView tv1 = (TextView) inflate.findViewById(R.id.item_tenYear_tv1);
        TextView tv2 = (TextView) inflate.findViewById(R.id.item_tenYear_tv2);
        TextView tv3 = (TextView) inflate.findViewById(R.id.item_tenYear_tv3);
        TextView tv = (TextView) inflate.findViewById(R.id.item_tenYear_tv);

        Button btn = (Button) inflate.findViewById(R.id.item_tenYear_btn);

        // Only row 0 gets the first badge background; every later row gets the second.
        if (position == 0){
            tv_position.setBackgroundResource(R.drawable.icon_position);
        }else{
            tv_position.setBackgroundResource(R.drawable.icon_position2);
        }
        // Final so the button listener sends this row's own item.
        final TenYearInfo info = (TenYearInfo) getItem(position);
        tv_position.setText(info.getId());
        tv.setText(info.getMingcheng());
        tv1.setText(info.getNianlin());
        tv2.setText(info.getRiqi());
        tv3.setText(info.getGone());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only acts when the adapter's context is a TenYearResultActivity; with
                // any other context it does nothing.
                if (context instanceof TenYearResultActivity) {
                    TenYearResultActivity act = (TenYearResultActivity) context;
                    act.toNewDetailActivity(info);
                }
            }
        });
        return inflate;
    }
}
