package com.draratro.dtv.sonyselect.api.synchronization;

/**
 * Class to hold the Sync durations.
 */
public class SyncDuration {
    private final long mSyncBeforeTime;
    private final long mSyncAfterTime;

    /**
     * Constructor.
     * 
     * @param beforeTime the before time
     * @param afterTime the after time
     */
    public SyncDuration(long beforeTime, long afterTime ){
        mSyncBeforeTime = beforeTime;
        mSyncAfterTime  = afterTime;
    }    
    
    /**
     * Returns the duration time in milliseconds;
     * 
     * @return the duration time in milliseconds
     */
    public long getDurationTimeMilliseconds(){
        // Both times must come from the same clock; ItemSynchronizer uses
        // SystemClock.uptimeMillis.
        return mSyncAfterTime - mSyncBeforeTime;
    }
    
    /**
     * Returns the duration time in seconds.
     * 
     * @return the duration time in seconds
     */
    public long getDurationTimeSeconds(){
        // Each timestamp is truncated to whole seconds before subtracting, so 1999 ms to 2001 ms
        // gives 2 milliseconds but 1 second.
        return mSyncAfterTime / 1000 - mSyncBeforeTime / 1000;
    }
}
