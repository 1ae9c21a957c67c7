/*
 * Writes messages to the Android log under one fixed tag, filtered by a static level. The level
 * starts at INFO_LEVEL, so logDebug output is dropped while logInfo and logSevere messages are
 * written.
 */
package com.fenvalix.common.util;

import android.util.Log;

public class Logger {

	public static final String LOG_NAME = "Number";

	private static final int DEBUG_LEVEL = 0;
	private static final int INFO_LEVEL = 1;
	private static final int SEVERE_LEVEL = 2;
	
	private static int loglevel = INFO_LEVEL;
	
	public static void logSevere(String msg) {
		if (loglevel <= SEVERE_LEVEL) {
			Log.e(LOG_NAME, msg);
		}
	}
	
	public static void logSevere(Throwable t) {
		Logger.logSevere(null, t);
	}
	
	public static void logSevere(String msg, Throwable t) {
		if (loglevel <= SEVERE_LEVEL) {
			if (msg != null) {
				Log.e(LOG_NAME, msg, t);
			} else {
				Log.e(LOG_NAME, ("Exception occurred " + t.getMessage()), t);
			}
			// Each nested cause is logged as its own entry by recursing through
			// logSevere(Throwable).
			if (t.getCause() != null) {
				logSevere(t.getCause());
			}
		}
	}

	public static void logDebug(String msg) {
		if (loglevel <= DEBUG_LEVEL) {
			Log.v(LOG_NAME, msg);
		}
	}
		
	public static void logInfo(String msg) {
		if (loglevel <= INFO_LEVEL) {
			Log.i(LOG_NAME, msg);
		}
	}
}
