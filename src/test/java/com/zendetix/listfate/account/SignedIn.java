package com.zendetix.listfate.account;

import android.app.Activity;

import com.zendetix.listfate.TestServer;
import com.zendetix.listfate.TestUtil;
import com.zendetix.listfate.base.activity.MeActivity;
import com.zendetix.listfate.base.helper.SharedHelper;

import org.robolectric.Robolectric;

/** Shared setup of the profile, message, records, recharge, lottery and notice tests. */
class SignedIn {

	/** A new user signed in through the app, on the member centre tab (started as the tab host would). */
	static MeActivity me() {
		TestServer.get();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// signIn waits for a stored token: drop an earlier user's.
		SharedHelper.getInstance(a).setString("FTE_ID", "");
		TestUtil.signIn(a);
		return Robolectric.buildActivity(MeActivity.class).setup().get();
	}
}
