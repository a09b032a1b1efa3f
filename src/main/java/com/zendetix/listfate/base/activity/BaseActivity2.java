/*
 * Variant of BaseActivity for layouts with a different title bar: a container, a text view and a
 * back icon under their own ids, with the container and text exposed to subclasses. onCreate runs
 * the same sequence: set the layout, fill context, sh and app, then findView, setListener and
 * initData. Its setTitle variants only change the text, and optionally the text's background. Each
 * resumed instance is kept once in app.acts until it is destroyed, with resume and pause reported
 * to MobclickAgent.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zendetix.listfate.base.helper.SharedHelper;

import net.tsz.afinal.FinalActivity;
import net.z45ef.ga2c28cgff.R;

public abstract class BaseActivity2 extends FinalActivity {
	protected Activity context;
	protected SharedHelper sh;
    protected BaseApplication app;
	// 标题栏
    protected ViewGroup title_layout;
    protected TextView tvTitleBarText;
    private ImageView ivBack;


	/**
	 * 布局ID
	 */
	protected abstract int getLayoutId();

	protected void findView() {
        // These ids differ from BaseActivity's, so layouts used with this class need
        // view_top_layout, view_top_titel_text2 and iv_back2.
        title_layout= (ViewGroup) findViewById(R.id.view_top_layout);
		tvTitleBarText = (TextView) findViewById(R.id.view_top_titel_text2);
        ivBack= (ImageView) findViewById(R.id.iv_back2);

	}

	/**
	 * 设置事件
	 */
	protected void setListener() {
        // The back icon is optional; without it no close listener is set.
        if(ivBack!=null){
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getLayoutId() > 0) {
			setContentView(getLayoutId());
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
	}

	/**
	 * 标题栏文字和背景图片
	 */
    protected void setTitle(String title, int titleResouceID) {
        tvTitleBarText.setText(title);
        // A resource id of 0 keeps the text view's current background.
        if(titleResouceID!=0)
            tvTitleBarText.setBackgroundResource(titleResouceID);
    }



	@Override
	protected void onResume() {
		super.onResume();
        // The contains check stops repeated resumes from adding the same activity twice.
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
