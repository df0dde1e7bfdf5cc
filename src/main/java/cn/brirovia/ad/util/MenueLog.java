package cn.brirovia.ad.util;

import android.util.Log;

/**
 * The ad library's log, under the tag "MenueAd".
 */
public class MenueLog {
	private static final String TAG = "MenueAd";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
