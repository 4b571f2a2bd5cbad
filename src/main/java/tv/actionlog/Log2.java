/*
 * Static logging front end that writes through the logger of the AnalyticsManager singleton,
 * dropping messages while no manager exists. debug and verbose are gated by DEBUG_ENABLED, which
 * is false here, so only warn, error and logException produce output.
 */
package tv.actionlog;

public final class Log2 {
    public static final boolean DEBUG_ENABLED = false;
    public static AnalyticsManager logger = null;

    public static Logger getLogger() {
        // The manager is cached once found; until then each call peeks again, so messages logged
        // before getInstance is first called are dropped.
        if (logger == null) {
            logger = AnalyticsManager.peekInstance();
        }

        // The logger is read on every call, so a logger set later with setLogger takes effect at
        // once.
        return logger != null ? logger.getLogger() : null;
    }

    public static void debug(String msg) {
        if (DEBUG_ENABLED) {
            Logger logger = getLogger();
            if (logger != null) {
                logger.debug(msg);
            }
        }

    }

    public static boolean isVerbose() {
        Logger logger = getLogger();
        return logger != null ? Logger.Level.VERBOSE.equals(logger.getLevel()) : false;
    }

    public static void verbose(String msg) {
        if (DEBUG_ENABLED) {
            Logger logger = getLogger();
            if (logger != null) {
                logger.debug(msg);
            }
        }

    }

    public static void warn(String msg) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.warn(msg);
        }

    }

    public static void error(String msg) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.error(msg);
        }

    }

    public static void logException(Exception e) {
        Logger logger = getLogger();
        if (logger != null) {
            logger.logException(e);
        }

    }
}
