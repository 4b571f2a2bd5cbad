/*
 * Static pass-throughs to android.util.Log: log and debug write at debug level, w and warn at
 * warning level, e and error at error level, and error also logs the throwable's stack trace.
 */
package logging;

import android.util.Log;

/**
 * The app's log calls, written to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
