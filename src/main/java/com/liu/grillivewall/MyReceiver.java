/*
 * Adds nothing to MainReceiver; WallpaperSettingsActivity passes its name to
 * MainManager.setCustomReceiver.
 */
package com.liu.grillivewall;

import com.jalvaria.android.MainReceiver;

public class MyReceiver extends MainReceiver {
  
}
