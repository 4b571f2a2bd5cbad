package tv.actionlog;

/**
 * Receives the log messages of the action-log client. {@link DefaultLogger} writes them to LogCat.
 */
public interface Logger {

    /**
     * Log levels, from the most to the least verbose.
     */
    enum Level {
        VERBOSE,
        INFO,
        WARNING,
        ERROR
    }

    void setLevel(Level level);

    Level getLevel();

    void error(String msg);

    void warn(String msg);

    void info(String msg);

    void debug(String msg);

    void logException(Exception e);
}
