/*
 * Adds nothing to MainActivity; WallpaperSettingsActivity passes its name to
 * MainManager.setCustomActivity.
 */
package com.liu.grillivewall;

import com.jalvaria.android.MainActivity;

public class MyActivity extends MainActivity {
   
}
