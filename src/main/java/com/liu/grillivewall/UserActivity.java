package com.liu.grillivewall;

import net.dratazo.wll.all.AWActivity;

/**
 * Activity used by the ad wall; registered through AWManager.setUserActivity.
 */
public class UserActivity extends AWActivity {
	
}
