/*
 * Thin wrappers over android.util.Log. The info, warn and error methods replace a null message
 * with the text "null" before logging, while verbose and debug drop what they are given.
 */
package app.core;

import android.util.Log;

public class DebugLog {
	/**
	 * Compile-time constant; none of the methods here read it.
	 */
	public static final boolean DEBUG_ENABLED = false;

	// Verbose output is switched off.
	public static void verbose(String tag, String msg) {
	}

	public static void info(String tag, String msg) {

		if (msg == null) {
			msg = "null";
		}

		Log.i(tag, msg);
	}

	// Debug output is switched off.
	public static void debug(String tag, String msg) {
	}

	public static void warn(String tag, String msg) {

		if (msg == null)
			msg = "null";

		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {

		if ( msg == null ) {
			msg = "null";
		}

		Log.e(tag, msg);
	}
}
