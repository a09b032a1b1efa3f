/*
 * Base for activities that share the application's activity registry and a back-key exit flow.
 * Each instance records itself in BaseApplication.acts while it lives. The back key shows an
 * ExitDialog, or, when the stored exit_isShow preference is "1", finishes every registered
 * activity and ends the process.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zendetix.listfate.base.helper.SharedHelper;
import com.zendetix.listfate.base.view.ExitDialog;

import net.tsz.afinal.FinalActivity;

/**
 * @desc :所有非框架的父类
 */
public abstract class BaseTabActivity extends FinalActivity {
	protected SharedHelper sh;
	protected BaseApplication app;
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		sh = SharedHelper.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The contains check keeps an activity from being listed twice when it resumes more than
		// once.
		if (!app.acts.contains(BaseTabActivity.this)) {
			app.acts.add(BaseTabActivity.this);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app.acts.contains(BaseTabActivity.this)) {
			app.acts.remove(BaseTabActivity.this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			String exit_isShow = sh.getString("exit_isShow");
			if (!"1".equals(exit_isShow)) {
				ExitDialog exitdialog = new ExitDialog(this);
				exitdialog.show();
				return true;
			} else {
				// Only activities that are not already finishing are finished, before the process
				// exits.
				if (app.acts != null && app.acts.size() != 0) {
					for (Activity act : app.acts) {
						if (act != null && !act.isFinishing()) {
							act.finish();
						}
					}
				}
				System.exit(0);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}


}
