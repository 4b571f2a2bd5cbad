package com.draratro.dtv.sonyselect.api.synchronization;

/**
 * Interface that describes the essential methods a SyncListener needs.
 */
public interface SyncListener {
    /**
     * Called after a SyncItem and SyncFile request has been completed.
     * 
     * @param result the result of the completed sync
     */
    public void onSyncFinished(SyncResult result);
    
    /**
     * Called after a SyncItem and SyncFile request has been finished.
     * 
     * @param result the error of the failed sync
     */
    public void onSyncError(SyncError result);
}
