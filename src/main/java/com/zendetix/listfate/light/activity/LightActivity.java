package com.zendetix.listfate.light.activity;

import android.app.Activity;

import net.z45ef.ga2c28cgff.R;

/**
 * Holds the lamp image tables that MyqifudengAdapter, Utility.getLightResourceId and
 * DianDengFragment read. Nothing starts it, so it has no screen.
 */
public class LightActivity extends Activity {

	/**
	 * The 15 lamps, small images, in the order of R.string.str_light1..15: light id 18 down to 8
	 * (indexes 0-10), then 22 down to 19 (indexes 11-14).
	 */
	public static int[] imgs = { R.drawable.ic_light18, R.drawable.ic_light17,
			R.drawable.ic_light16, R.drawable.ic_light15, R.drawable.ic_light14,
			R.drawable.ic_light13, R.drawable.ic_light12, R.drawable.ic_light11,
			R.drawable.ic_light10, R.drawable.ic_light9, R.drawable.ic_light8,
			R.drawable.ic_light22, R.drawable.ic_light21, R.drawable.ic_light20,
			R.drawable.ic_light19 };

	/** The same lamps, large images, in the same order. */
	public static int[] imgs2 = { R.drawable.ic_light_18, R.drawable.ic_light_17,
			R.drawable.ic_light_16, R.drawable.ic_light_15, R.drawable.ic_light_14,
			R.drawable.ic_light_13, R.drawable.ic_light_12, R.drawable.ic_light_11,
			R.drawable.ic_light_10, R.drawable.ic_light_9, R.drawable.ic_light_8,
			R.drawable.ic_light_22, R.drawable.ic_light_21, R.drawable.ic_light_20,
			R.drawable.ic_light_19 };
}
