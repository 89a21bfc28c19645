/*
 * Returns fixed configuration constants; the cache duration works out to three days in
 * milliseconds, and debug mode is off.
 */
package net.dratazo.wll.all.util;

public class AppConfig {

	public static int getSessionTimeout() {
		return 180000;
	}

	public static int getRetryDelay() {
		return 60000;
	}

	public static long getCacheDuration() {
		return 1000*60*60*24*3;
	}
	
	public static boolean isDebugMode() {
		return false;
	}

}
