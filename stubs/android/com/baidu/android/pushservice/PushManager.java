package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stands for Baidu's push service, which is not rebuilt: startWork does nothing.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
