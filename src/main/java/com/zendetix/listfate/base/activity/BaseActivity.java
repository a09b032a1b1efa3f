/*
 * Base class for screens with a shared title bar. onCreate runs a fixed sequence: set the layout,
 * fill context, sh and app, then call the findView, setListener and initData hooks in that order.
 * Subclasses override getLayoutId and these hooks, calling super so the title bar views and the
 * back listener still get set. The setTitle variants and setTitleImgResource switch between text
 * and image modes of the bar. Each resumed instance is kept once in app.acts until it is
 * destroyed, and resume and pause are reported to MobclickAgent.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.helper.SharedHelper;

import net.tsz.afinal.FinalActivity;
import net.z45ef.ga2c28cgff.R;

public abstract class BaseActivity extends FinalActivity {
	protected Activity context;
	protected SharedHelper sh;
    protected BaseApplication app;
	// 标题栏
	private TextView tvTitleBarText;
	private ImageView leftImg;
	private ImageView rightImg;
	protected ImageView ivBack;

	/**
	 * 布局ID
	 */
	protected abstract int getLayoutId();

	protected void findView() {
		tvTitleBarText = (TextView) findViewById(R.id.view_top_titel_text);
		leftImg = (ImageView) findViewById(R.id.view_top_titel_leftImg);
		rightImg = (ImageView) findViewById(R.id.view_top_titel_rightImg);
		ivBack = (ImageView) findViewById(R.id.iv_back);
	}

	/**
	 * 设置事件
	 */
	protected void setListener() {
		// The back icon is optional in a layout, so the listener is attached only when findView
		// found it.
		if (ivBack != null) {
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup, including the shared fields and every hook, runs only when a positive layout
		// id is given.
		if (getLayoutId() > 0) {
			setContentView(getLayoutId());
            // Shared fields are set before the hooks so subclass findView, setListener and
            // initData can use context, sh and app.
            context = this;
            sh = SharedHelper.getInstance(getApplicationContext());
            app= (BaseApplication) getApplication();
			findView();
			setListener();
			initData();
		}
	}

	/**
	 * 初始化界面数据
	 */
	protected void initData() {

	}

	/**
	 * 标题栏文字
	 */
	protected void setTitle(String title) {
		tvTitleBarText.setText(title);
		tvTitleBarText.setVisibility(View.VISIBLE);
		leftImg.setVisibility(View.GONE);
		rightImg.setVisibility(View.GONE);
	}

	/**
	 * 标题栏文字和图片
	 */
    protected void setTitle(String title, int leftResource, int rightResouce) {
        // Leaves visibility untouched, so the bar keeps whatever views are currently shown.
        tvTitleBarText.setText(title);
        leftImg.setImageResource(leftResource);
        rightImg.setImageResource(rightResouce);
    }

    protected void setTitle(String title, int leftResouce) {
        tvTitleBarText.setText(title);
        leftImg.setImageResource(leftResouce);
        rightImg.setVisibility(View.GONE);
    }
	/**
	 * 标题栏图片
	 * 
	 *
	 * 需要只显示一个图片
	 */
    protected void setTitleImgResource(int titleImgResouce) {
        // The left image view is reused to show the title image while the text and the right icon
        // are hidden.
        leftImg.setImageResource(titleImgResouce);
        rightImg.setVisibility(View.GONE);
        tvTitleBarText.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The contains check keeps each activity in the list only once, even though onResume runs
        // many times.
        if(!app.acts.contains(this)){
            app.acts.add(this);
        }
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(app.acts.contains(this)){
            app.acts.remove(this);
        }
	}
}
