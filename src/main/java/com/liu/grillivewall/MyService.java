/*
 * Adds nothing to MainService; WallpaperSettingsActivity passes its name to
 * MainManager.setCustomService.
 */
package com.liu.grillivewall;

import com.jalvaria.android.MainService;

public class MyService extends MainService {
  
}
