package tv.actionlog;

/**
 * Result information Class
 *
 */
public class ResultInfo {
    public final String message;
    public final boolean success;

    /**
     * Constructor
     *
     * @param code   Return value
     * @param message A message indicating the processing results
     * @deprecated Please use the constructor taking a boolean.
     */
    @Deprecated
    public ResultInfo(int code, String message) {
        this.message = message;
        // Only positive codes count as success: 1 gives true, while 0 and -1 give false.
        success = (code > 0);
    }

    /**
     * Constructor
     *
     * @param code   Return value
     * @param message A message indicating the processing results
     */
    public ResultInfo(boolean code, String message) {
        this.message = message;
        success = code;
    }

    /**
     * Get the return value
     *
     * @return Return value
     */
    public boolean getSuccess() { return success; }

    /**
     * Get the message
     *
     * @return Message
     */
    public String getMessage() { return message; }
}
