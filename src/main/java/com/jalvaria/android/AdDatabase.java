/*
 * Keeps one SQLite row per download URL in download_info, holding the total length, the byte
 * offset reached so far, the app and ad details and a notification id, so that an interrupted
 * download can continue from where it stopped. All callers share the one helper from getInstance.
 * The writes and getInt are synchronized on it, so reads and updates from different threads run
 * one at a time.
 */
package com.jalvaria.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 断点下载的记录，每个下载地址一条
 */
class AdDatabase extends SQLiteOpenHelper {

	private static AdDatabase instance = null;

	private AdDatabase(Context context) {
		super(context, "push_ad_download.db", null, 1);
	}

	static synchronized AdDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the shared helper does
			// not hold on to an activity or service.
			instance = new AdDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, which is what lets insertRecord swap out an existing row for the
		// same address.
		db.execSQL("CREATE TABLE download_info (url TEXT PRIMARY KEY, total_length INTEGER,"
				+ " last_position INTEGER, app_name TEXT, pack_name TEXT, ad_id TEXT, token TEXT,"
				+ " no_id INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	synchronized void insertRecord(String url, int total_length, String app_name,
			String pack_name, String ad_id, String token, int no_id) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("total_length", total_length);
		values.put("last_position", 0);
		values.put("app_name", app_name);
		values.put("pack_name", pack_name);
		values.put("ad_id", ad_id);
		values.put("token", token);
		values.put("no_id", no_id);
		// replace deletes any row with the same url and inserts this one, so starting a download
		// again resets last_position to 0.
		getWritableDatabase().replace("download_info", null, values);
	}

	int getLastPosition(String url) {
		return getInt(url, "last_position");
	}

	int getTotalLength(String url) {
		return getInt(url, "total_length");
	}

	int getNoId(String url) {
		return getInt(url, "no_id");
	}

	private synchronized int getInt(String url, String column) {
		Cursor cursor = getReadableDatabase().query("download_info", new String[] { column },
				"url=?", new String[] { url }, null, null, null);
		try {
			// A url with no row reads as 0, so after deleteRecord every getter returns 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	synchronized void updateLastPosition(String url, int last_position) {
		ContentValues values = new ContentValues();
		values.put("last_position", last_position);
		// A url with no row is left alone, because nothing is inserted here.
		getWritableDatabase().update("download_info", values, "url=?", new String[] { url });
	}

	synchronized void deleteRecord(String url) {
		getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}
}
