package com.norvivio.worldondemand.app2.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so all app logging goes through one place.
 */
public class Logger {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
