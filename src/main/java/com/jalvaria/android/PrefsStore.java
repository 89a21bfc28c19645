/*
 * Wraps the private "push_ad_data" SharedPreferences file for reading and writing strings.
 */
package com.jalvaria.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送SDK的数据，保存在一个私有的SharedPreferences文件里
 */
class PrefsStore {

	private SharedPreferences prefs;

	PrefsStore(Context context) {
		prefs = context.getSharedPreferences("push_ad_data", Context.MODE_PRIVATE);
	}

	String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	void putString(String key, String value) {
		// commit writes before it returns, so a value is stored by the time putString ends.
		prefs.edit().putString(key, value).commit();
	}
}
