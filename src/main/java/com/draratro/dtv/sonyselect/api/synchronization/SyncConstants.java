/*
 * Holds the action names, status codes and intent extra keys shared by the sync broadcasts and
 * their receivers.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

/**
 * Constants for the different SyncRequests.
 */
public final class SyncConstants {
    public static final String ACTION_SYNC_FINISHED = "com.draratro.dtv.sonyselect.sdk.action.SYNC_FINISH";
    public static final String ACTION_SYNC_FILE_FINISHED = "com.draratro.dtv.sonyselect.sdk.action.SYNC_FILE_FINISH";
    
    /***
     *  Sync status
     */
    public static final int  SYNC_UNKNOWN = -1;
    /**
     * FileSynchronizer and ItemSynchronizer omit the status extra when the status is SYNC_UNKNOWN,
     * so a receiver then finds no status rather than -1.
     */
    public static final int  SYNC_SUCCESS = 1;
    public static final int  SYNC_FAILURE = 2;
    public static final int  SYNC_NOTNECESSARY = 3;
    /**
     * SYNC_ERROR is the only status under which the senders attach the exception extra.
     */
    public static final int  SYNC_ERROR = 4;
    public static final String TEXT_UNKNOWN="unknown";
    
    
    /***
     *  Intent Extras
     */
    public static final String EXTRA_SYNC_REQUEST = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_REQUEST";
    public static final String EXTRA_SYNC_STATUS = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_STATUS";
    public static final String EXTRA_SYNC_ERROR = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_ERROR";
    public static final String EXTRA_SYNC_LOG_DATA = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_LOG_DATA";
    public static final String EXTRA_SYNC_TRY_AGAIN_TIME = "com.draratro.dtv.sonyselect.sdk.extra.SYNC_TRY_AGAIN_TIME";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private SyncConstants(){
    }
}
