package com.helpshift.log;

import android.util.Log;

/** Stand-in for the Helpshift support SDK (a hosted support service, not served here): its logger. */
public class HSLogger {

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
