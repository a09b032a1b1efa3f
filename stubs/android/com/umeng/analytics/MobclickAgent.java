package com.umeng.analytics;

import android.content.Context;

/**
 * Stands for Umeng's analytics agent (session statistics), which is not rebuilt: the calls do
 * nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
