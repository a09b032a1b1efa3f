/*
 * Shows the about screen: a title bar with left and right icons, and a version label filled with
 * "V" followed by the app version name from Utility.
 */
package com.zendetix.listfate.base.activity;

import android.widget.TextView;

import com.zendetix.listfate.base.helper.Utility;

import net.tsz.afinal.annotation.view.ViewInject;
import net.z45ef.ga2c28cgff.R;

public class AboutActivity extends BaseActivity {
    @ViewInject(id = R.id.act_version_name)
    TextView tv;
    @Override
    protected void initData() {
        super.initData();
        setTitle("关  于", R.drawable.ic_head_left,R.drawable.ic_head_right);
        tv.setText("V"+ Utility.getAppVersionName(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_about;
    }
}
