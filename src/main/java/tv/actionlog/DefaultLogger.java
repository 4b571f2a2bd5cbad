package tv.actionlog;

import android.util.Log;

/**
 * A {@link tv.actionlog.Logger} that sends log messages to
 * LogCat via the {@link android.util.Log} class. This is the default implementation
 * of {@link Logger}.
 */
public class DefaultLogger implements Logger {

    /**
     * The tag that all logs will be filtered by.
     */
    public static final String TAG = "TvAnalyticsV3";

    public static final int LOG_VERSION = 5;

    /**
     * The log level.
     */
    public Level level = Level.VERBOSE;

    /**
     * Creates a new instance of {@link tv.actionlog.DefaultLogger}.
     */
    public DefaultLogger() {
        return;
    }

    @Override
    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Level getLevel() {
        return this.level;
    }

    @Override
    public void error(String msg) {
        if ((this.level.ordinal() <= Level.ERROR.ordinal())) {
            Log.e(TAG, this.format(msg));
        }
    }

    @Override
    public void warn(String msg) {
        if ((this.level.ordinal() <= Level.WARNING.ordinal())) {
            Log.w(TAG, this.format(msg));
        }
    }

    @Override
    public void info(String msg) {
        if ((this.level.ordinal() <= Level.INFO.ordinal())) {
            Log.i(TAG, this.format(msg));
        }
    }

    @Override
    public void debug(String msg) {
        if ((this.level.ordinal() <= Level.VERBOSE.ordinal())) {
            Log.d(TAG, this.format(msg));
        }
    }

    @Override
    public void logException(Exception e) {
        if ((this.level.ordinal() <= Level.ERROR.ordinal())) {
            Log.e(TAG, e.getClass().getName() + ": " + e.getMessage());
            StackTraceElement[] stackTraceCall = e.getStackTrace();
            if ((0 < stackTraceCall.length)) {
                Log.e(TAG, stackTraceCall[0].toString());
            }
        }
    }

    public final String format(String msg) {
        return msg;
    }

}
