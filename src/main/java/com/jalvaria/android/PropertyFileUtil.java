/*
 * Gives the external storage path only while the storage state is MEDIA_MOUNTED, and null
 * otherwise.
 */
package com.jalvaria.android;

import android.os.Environment;

class PropertyFileUtil {

	/**
	 * SD卡的路径，没有挂载SD卡时为null
	 */
	static String getSdCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
