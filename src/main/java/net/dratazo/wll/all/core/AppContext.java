package net.dratazo.wll.all.core;

import android.content.Context;

/**
 * Holds the application context that AWManager.init hands over, for code that has none of its
 * own, such as FileHelper.
 */
public class AppContext {

	private static AppContext instance = null;

	private Context context;

	public static final synchronized AppContext getInstance() {
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
