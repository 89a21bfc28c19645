/*
 * Sends debug and info messages to the Android log under one tag.
 */
package com.jalvaria.android;

import android.util.Log;

class Logger {

	private static final String TAG = "PushAd";

	static void debug(String msg) {
		Log.d(TAG, msg);
	}

	static void log(String msg) {
		Log.i(TAG, msg);
	}
}
