/*
 * Wraps a context to show short toasts; getInstance builds a new helper on every call, holding the
 * context it was given.
 */
package com.zendetix.listfate.base.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts for a context.
 */
public class AlertHelper {

	private Context context;

	private AlertHelper(Context context) {
		this.context = context;
	}

	public static AlertHelper getInstance(Context context) {
		return new AlertHelper(context);
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
