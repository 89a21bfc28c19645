/*
 * Reads and writes the SDK settings in one private SharedPreferences file named by Keys, each
 * under its own key. Every getter opens the file afresh and falls back to a default when the key
 * is absent: an empty string for text, false for test mode, and time zero for the stored date.
 * Every setter uses commit, which writes synchronously, so the value is saved when the call
 * returns.
 */
package net.dratazo.wll.all.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class Prefs {
	
	public static String getAppProdId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE);
		return prefs.getString(Keys.getProdIdKey(), "");
	}
		
	public static void setAppProdId(Context context, String prodId) {
		context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE).edit().putString(Keys.getProdIdKey(), prodId).commit();
	}

	public static String getAppSecret(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE);
		return prefs.getString(Keys.getSecretKey(), "");
	}
		
	public static void setAppSecret(Context context, String secret) {
		context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE).edit().putString(Keys.getSecretKey(), secret).commit();
	}

	public static boolean isTestMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(Keys.getTestModeKey(), false);
	}

	public static void setTestMode(Context context, boolean value) {
		context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE).edit().putBoolean(Keys.getTestModeKey(), value).commit();
	}

	public static String getActivityName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE);
		return prefs.getString(Keys.getActivityNameKey(), "");
	}
		
	public static void setActivityName(Context context, String activityName) {
		context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE).edit().putString(Keys.getActivityNameKey(), activityName).commit();
	}

	/**
	 * With nothing stored this returns new Date(0), the epoch, which is earlier than any real time
	 * that was saved.
	 */
	public static Date getStoredDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE);
		long value = prefs.getLong(Keys.getStoredDateKey(), 0);
		return new Date(value);
	}
		
	/**
	 * date must not be null, since getTime is called on it; it is stored as epoch milliseconds and
	 * read back as the same instant.
	 */
	public static void setStoredDate(Context context, Date date) {
		context.getSharedPreferences(Keys.getPrefsName(), Context.MODE_PRIVATE).edit().putLong(Keys.getStoredDateKey(), date.getTime()).commit();
	}
	
}
