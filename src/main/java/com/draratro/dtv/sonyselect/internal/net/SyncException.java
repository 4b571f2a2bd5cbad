package com.draratro.dtv.sonyselect.internal.net;

/**
 * Sync process specific exception.
 */
public class SyncException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Specifies flow to retry registering.
     */
    public static final String RETRY_FROM_REGISTER = "RetryFromRegister";

    /**
     * Specifies flow to retry fetching Categories file.
     */
    public static final String RETRY_FROM_CATEGORIES = "RetryFromCategories";

    /**
     * Specifies flow to retry fetching channel meta file.
     */
    public static final String RETRY_FROM_CHANNELMETA = "RetryFromChannelMeta";

    /**
     * Stays 0 when a constructor without a status code is used, so it reads the same as an
     * explicit 0.
     */
    private int mStatusCode = 0;
    /**
     * Set only by the constructors that take a status code, or by setErrorMessage. Otherwise
     * getErrorMessage returns null even when getMessage has text.
     */
    private String mErrorMessage;

    /**
     * Constructor.
     * @param message message
     */
    public SyncException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param message message
     * @param statusCode status code
     */
    public SyncException(String message, int statusCode) {
        super(message);
        this.mStatusCode = statusCode;
        this.mErrorMessage = message;
    }

    /**
     * Constructor.
     * @param message message
     * @param statusCode status code
     * @param cause cause
     */
    public SyncException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.mStatusCode = statusCode;
        this.mErrorMessage = message;
    }

    /**
     * Constructor.
     * @param message message
     * @param cause cause
     */
    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * @param cause cause
     */
    public SyncException(Throwable cause) {
        super(cause);
    }

    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    public int getStatusCode() {
        return this.mStatusCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }
}
