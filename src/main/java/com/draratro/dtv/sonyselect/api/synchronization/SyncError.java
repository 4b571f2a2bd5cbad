package com.draratro.dtv.sonyselect.api.synchronization;

import java.io.Serializable;

/**
 * Class to contain the sync error.
 */
public class SyncError implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Unset values stay at their defaults: status code and service type 0, delay -1.
     */
    private int mStatusCode = 0;
    private int mServiceType = 0;
    private int mDelay = -1;
    private String mErrorMessage;
    /**
     * SyncLogData is Serializable as well, so the whole error, log data included, can be
     * serialized.
     */
    private SyncLogData mData;

    public int getDelay() {
        return mDelay;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public SyncLogData getLogData() {
        return mData;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Sets the delay.
     * 
     * @param delay the delay to be used
     */
    public void setDelay(int delay) {
        mDelay = delay;
    }

    /**
     * Sets the error message.
     * 
     * @param errorMessage the error message
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Sets the data.
     * 
     * @param mData the SyncLog data
     */
    public void setLogData(SyncLogData mData) {
        this.mData = mData;
    }

    /**
     * Sets the service type.
     * 
     * @param serviceType the service type for the error
     */
    public void setServiceType(int serviceType) {
        mServiceType = serviceType;
    }

    /**
     * Sets the status code.
     * 
     * @param statusCode the status code
     */
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
