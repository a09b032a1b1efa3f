/*
 * Acts as a splash screen: after one second it opens MainTabActivity and finishes itself.
 * Meanwhile it starts the feedback sync, Baidu push registration and the advertising image fetch
 * through DataMgr.
 */
package com.zendetix.listfate.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.zendetix.listfate.base.service.DataMgr;

import net.z45ef.ga2c28cgff.R;

public class StartActivity extends Activity {

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.setClass(StartActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_start);
		Message message = new Message();
		message.what = 0;
		// The handler acts only on what 0.
		mHandler.sendMessageDelayed(message, 1000);

		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		// Posting to a new main-thread Handler runs push registration after onCreate returns
		// rather than inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				// 推送服务
				PushManager.startWork(StartActivity.this,
						0,
						"YOUR_BAIDU_PUSH_API_KEY");
			}
		});

		DataMgr.getInstance(this).getAdvertisingImg(this);// 启动即获取广告图片
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before its second is up (back) opens no main screen afterwards.
		mHandler.removeMessages(0);
	}
}
