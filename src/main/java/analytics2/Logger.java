/*
 * Process-wide logging through static state: setLevel derives the enabled and verbose flags that
 * callers check before building messages, and logTagged prints through a replaceable instance
 * whose printTagged a subclass can override to redirect output.
 */
package analytics2;

public class Logger {

    public static final class Verbosity {
        public static final int VERBOSITY_OFF = 0x00;
        public static final int VERBOSITY_ON = 0x01;
    }

    public static int level = Verbosity.VERBOSITY_OFF;
    public static boolean enabled = false;
    public static boolean verbose = false;

    public static int getLevel() {
        return level;
    }

    /**
     * Level 0 disables everything and level 1 sets both flags; any other value, such as 2, sets
     * enabled but not verbose, so messages print while exception stack traces stay hidden.
     */
    public static void setLevel(int logLevel) {
        Logger.level = logLevel;
        enabled = logLevel != Verbosity.VERBOSITY_OFF;
        verbose = logLevel == Verbosity.VERBOSITY_ON;
    }

    public static Logger instance = new Logger();

    public static void printLine(String string){
        System.out.println(string);
    }

    public static void setInstance(Logger loggerInstance) {
        instance = loggerInstance;
    }

    public static void logStackTrace() {
        logStackTraceMessage(null);
    }

    public static void logStackTraceMessage(String message) {
        try {
            if (null != message) {
                Logger.printLine(message);
            }
            // Throwing and catching a fresh exception prints the caller's current stack to
            // standard error.
            throw new Exception();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void log(String msg) {
        logTagged(null, msg);
    }

    public static void logTagged(String tag, String msg) {
        // Checks the level itself, so direct calls stay silent when logging is off even without
        // the enabled guard.
        if (Logger.level >= Verbosity.VERBOSITY_ON) {
            instance.printTagged(null == tag ? "" : tag, msg);
        }
    }

    public void printTagged(String tag, String msg) {
        String prefix = "";
        if (null != tag && tag.length() > 0) {
            prefix = new StringBuilder().append(tag).append(": ").toString();
        }
        Logger.printLine(new StringBuilder()
                        .append(prefix)
                        .append(msg)
                        .toString()
        );
    }
}
