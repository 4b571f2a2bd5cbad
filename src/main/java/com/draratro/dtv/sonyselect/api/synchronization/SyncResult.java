package com.draratro.dtv.sonyselect.api.synchronization;

import java.io.Serializable;

/**
 * Class to contain the sync result: the service status (SyncService.SYNC_*), the retry delay,
 * the service type and the log data, as SyncError does for a failed sync.
 */
public class SyncResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mStatus = SyncConstants.SYNC_UNKNOWN;
    private int mServiceType = 0;
    private int mDelay = -1;
    private SyncLogData mData;

    /**
     * Creates a result for a status sent by the SyncService.
     *
     * @param status the service status
     */
    public static SyncResult fromServiceStatus(int status) {
        SyncResult result = new SyncResult();
        result.mStatus = status;
        return result;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getDelay() {
        return mDelay;
    }

    public SyncLogData getLogData() {
        return mData;
    }

    public int getServiceType() {
        return mServiceType;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public void setLogData(SyncLogData data) {
        mData = data;
    }

    public void setServiceType(int serviceType) {
        mServiceType = serviceType;
    }
}
