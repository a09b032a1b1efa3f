package com.umeng.update;

import android.content.Context;

/**
 * Stands for Umeng's update agent (the app-update check), which is not rebuilt: update does
 * nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
