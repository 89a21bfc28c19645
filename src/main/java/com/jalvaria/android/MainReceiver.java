/*
 * After boot, if the "service_started" pref is "true", waits 40 seconds on a one-shot Timer and
 * then starts the service named by "csn". An empty name starts nothing.
 */
package com.jalvaria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public class MainReceiver extends BroadcastReceiver {

	// 接收ACTION_BOOT_COMPLETED action
	static final String action_boot = Intent.ACTION_BOOT_COMPLETED;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent.getAction().equals(action_boot)) {
			final PrefsStore prefs = new PrefsStore(context);
			String tag_started = prefs.getString("service_started", "false");
			if (tag_started.equals("true")) {
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						Intent in = new Intent();
						String service_name = prefs.getString("csn", "");
						if (!service_name.equals("")) {
							in.setClassName(context, service_name);
							context.startService(in);
						}
						// Cancelling inside the task ends the Timer's thread after its single run.
						timer.cancel();
					}
				};
				// 40 * 1000 ms is the 40-second wait.
				timer.schedule(task, 40 * 1000);

			}
		}
	}

}
