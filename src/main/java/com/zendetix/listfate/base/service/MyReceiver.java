package com.zendetix.listfate.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Passes the app's broadcasts to the registering screen's handler: "LOGOUT_ACTION" as what 9000,
 * "LOGIN_ACTION" as what 9001, and "tab_changed" as a message whose arg1 is the int extra "tab"
 * (-1 when absent).
 */
public class MyReceiver extends BroadcastReceiver {

	private Handler handler;

	public MyReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("LOGOUT_ACTION".equals(action)) {
			handler.sendEmptyMessage(9000);
		} else if ("LOGIN_ACTION".equals(action)) {
			handler.sendEmptyMessage(9001);
		} else if ("tab_changed".equals(action)) {
			Message msg = new Message();
			msg.arg1 = intent.getIntExtra("tab", -1);
			handler.sendMessage(msg);
		}
	}
}
