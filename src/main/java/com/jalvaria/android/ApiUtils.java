/*
 * Static helpers for the screen's size and for the SD-card folder where ad icons are cached.
 */
package com.jalvaria.android;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

class ApiUtils {

	/**
	 * 屏幕较长一边的像素数
	 */
	static int screenMode;

	/**
	 * SD卡上缓存广告图标的目录
	 */
	static final String ICON_DIR = "/download/.icons";

	static void loadScreenMode(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taking the larger side gives the same value in portrait and landscape, e.g. 1920 for a
		// 1080 by 1920 screen.
		screenMode = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * SD卡上已缓存的图标路径，没有时为null
	 */
	static String getLocalIconPath(Context context, String iconUrl) {
		String sdPath = PropertyFileUtil.getSdCardPath();
		if (sdPath == null) {
			return null;
		}
		File file = new File(sdPath + ICON_DIR, iconName(iconUrl));
		return file.exists() ? file.getPath() : null;
	}

	static String iconName(String iconUrl) {
		// The same URL always maps to the same file name, which is how saveParams and
		// getLocalIconPath find each other's file.
		return Integer.toHexString(iconUrl.hashCode()) + ".png";
	}
}
