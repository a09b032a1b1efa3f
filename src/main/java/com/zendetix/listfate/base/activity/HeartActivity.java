/*
 * Hosts a two-page ViewPager under two header tabs, each with an underline view that marks which
 * page is showing. Tab clicks and page swipes both go through onClick, so the underline and the
 * current page stay in step. qiyuan sends the given params to DataMgr with this activity's handler
 * while a progress dialog is shown. The handler closes the dialog, then either finishes with
 * RESULT_OK after a success toast or shows an error toast. onResume and onPause report to
 * MobclickAgent, and onDestroy removes the FileUtils directory and closes the dialog.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.adapter.FragmentAdapter;
import com.zendetix.listfate.base.fragment.DianDengFragment;
import com.zendetix.listfate.base.fragment.QiYuanFragment;
import com.zendetix.listfate.base.helper.HttpHelper;
import com.zendetix.listfate.base.helper.Utility;
import com.zendetix.listfate.base.service.DataMgr;
import com.zendetix.listfate.photo.FileUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;
import net.z45ef.ga2c28cgff.R;

/**
 * 点灯祈愿
 */
public class HeartActivity extends FragmentActivity implements View.OnClickListener {
    private ViewGroup vg_left;
    private ViewGroup vg_right;
    private View left_line; // 横线
    private View right_line;// 横线
    private ViewPager viewPage;
    /**
     * Set in onCreate. qiyuan uses it to build the progress dialog and the handler uses it for
     * toasts, so neither can run before onCreate.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_heart);
        context = this;
        // findView must run before initData, because initData calls onClick, which uses the
        // underline views and viewPage assigned in findView.
        findView();
        initData();
    }

    protected void findView() {
        vg_left = (ViewGroup) findViewById(R.id.act_heart_left);
        vg_right = (ViewGroup) findViewById(R.id.act_heart_right);
        left_line = findViewById(R.id.act_heart_leftLine);
        right_line = findViewById(R.id.act_heart_rightLine);
        vg_left.setOnClickListener(this);
        vg_right.setOnClickListener(this);

        viewPage = (ViewPager) findViewById(R.id.act_heart_viewPage);
        // The add order fixes the page indices: 0 is QiYuanFragment under the left tab and 1 is
        // DianDengFragment under the right tab. onClick and onPageSelected both depend on this
        // order.
        List<Fragment> fs = new ArrayList<Fragment>();
        fs.add(new QiYuanFragment());
        fs.add(new DianDengFragment());
        FragmentAdapter adapter = new FragmentAdapter(
                getSupportFragmentManager(), fs);
        viewPage.setAdapter(adapter);
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe reuses the tab click path so the underline follows the page. onClick
                // then sets the page that is already current.
                if (position == 0) {
                    onClick(vg_left);
                } else if (position == 1) {
                    onClick(vg_right);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);

    }

    protected void initData() {
        // Selects the left tab at start, so the left underline is visible and page 0 is shown,
        // whatever the layout's initial visibility.
        onClick(vg_left);
    }

    @Override
    public void onClick(View v) {
        // Any view id other than these three falls through and does nothing.
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.act_heart_left:
            left_line.setVisibility(View.VISIBLE);
            right_line.setVisibility(View.INVISIBLE);
            viewPage.setCurrentItem(0);
            break;
        case R.id.act_heart_right:
            right_line.setVisibility(View.VISIBLE);
            left_line.setVisibility(View.INVISIBLE);
            viewPage.setCurrentItem(1);
            break;
        }
    }

    private String path = "";

    /**
     * 
     * @description: 祈愿
     */
    public void qiyuan(AjaxParams params) {
        // One dialog is kept for every call. The first call creates it with no title or message,
        // and later calls only show it again.
        if (dialog == null) {
            dialog = ProgressDialog.show(context, null, null);
        } else {
            dialog.show();
        }
        // The request is answered asynchronously through handler, so the dialog stays up until the
        // handler receives a message.
        DataMgr.getInstance(context).getDate(HttpHelper.SUPPLICATION_ADD,
                params, handler);
    }

    private ProgressDialog dialog;

    /**
     * dispatchMessage is overridden instead of handleMessage, so every message closes the dialog
     * before the switch. Codes other than 1 and 3 do nothing else.
     */
    Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            switch (msg.what) {
            case 1: // 成功
                try {
                    Utility.showToast(context, "祈愿成功");
                    // The result is set before finish so the activity that started this one
                    // receives RESULT_OK.
                    HeartActivity.this.setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Non-blank text in msg.obj is shown as the reason; a null or blank obj falls back
                // to the fixed failure text.
                if (msg.obj != null && !Utility.isBlank(msg.obj.toString()))
                    Utility.showToast(context, msg.obj.toString());
                else
                    Utility.showToast(context, "祈愿失败！");
                break;

            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // This call and the one in onPause bracket the Umeng analytics session for this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed here so its window does not outlive the activity.
        FileUtils.deleteDir();
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
