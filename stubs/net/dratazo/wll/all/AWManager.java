/*
 * Stand-in for the ad-wall service's SDK, which is not rebuilt here (see README): it keeps the
 * set-up locally and then runs the calls that waited for it.
 */
package net.dratazo.wll.all;

import android.content.Context;

import net.dratazo.wll.all.core.AppContext;
import net.dratazo.wll.all.task.TaskQueue;
import net.dratazo.wll.all.util.Prefs;

public class AWManager {

	public static void setUserActivity(Context context, String activityName) {
		Prefs.setActivityName(context, activityName);
	}

	public static void init(Context context, String appId, String secret, boolean testMode) {
		AppContext.getInstance().setContext(context.getApplicationContext());
		Prefs.setAppProdId(context, appId);
		Prefs.setAppSecret(context, secret);
		Prefs.setTestMode(context, testMode);
		AW.ready = true;
		TaskQueue.getInstance().runAll();
	}
}
