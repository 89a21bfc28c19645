/*
 * Caches the icon of the saved push ad. saveParams reads icon_url from PrefsStore and downloads
 * the icon to the SD-card icon folder when storage is mounted, or to the app's private files
 * otherwise, where loadCachedBitmap reads it. The constructor also records the app's own icon
 * resource for notifications that have no other.
 */
package com.jalvaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 保存推送广告的参数，并缓存广告图标
 */
class PushAdManager {

	/**
	 * 应用自己的图标，通知栏没有别的图标时使用
	 */
	static int shareIconResId;

	private Context context;
	private PrefsStore prefs;

	PushAdManager(Context context) {
		this.context = context;
		prefs = new PrefsStore(context);
		shareIconResId = context.getApplicationInfo().icon;
	}

	void saveParams() {
		// "clearable" gets "0" only the first time, and a value that is already set is kept.
		if (prefs.getString("clearable", null) == null) {
			prefs.putString("clearable", "0");
		}
		String icon_url = prefs.getString("icon_url", null);
		if (icon_url == null) {
			return;
		}
		// 有SD卡时缓存到getLocalIconPath查找的目录，否则缓存到应用自己的文件里
		String sdPath = PropertyFileUtil.getSdCardPath();
		File file = sdPath != null ? new File(sdPath + ApiUtils.ICON_DIR, ApiUtils.iconName(icon_url))
				: context.getFileStreamPath(ApiUtils.iconName(icon_url));
		// Creates the icon folder on first use; for a folder that already exists it does nothing.
		file.getParentFile().mkdirs();
		try (InputStream is = new URL(icon_url).openStream();
				OutputStream os = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (Exception e) {
			Logger.log("icon download failed: " + e);
		}
	}

	/**
	 * 没有SD卡时缓存的图标，没有时为null
	 */
	static Bitmap loadCachedBitmap(Context context, String url) {
		return BitmapFactory.decodeFile(context.getFileStreamPath(ApiUtils.iconName(url)).getPath());
	}
}
