package com.draratro.dtv.sonyselect.api.synchronization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the various outputs after a during a sync process.
 */
public class SyncLogData implements Serializable {

    private static final long serialVersionUID = 1624387073069002986L;
    private final List<String> mErrorIdlist;
    private final long mDuration;
    private final long mDurationMilliSec;
    private final String mGeoip;
    private final String mAcceptLauguage;
    private final boolean mIsModifiedFlag;

    /**
     * Constructor using the various params.
     * 
     * @param geoIp the geoIP
     * @param acceptLanguage the accept Language
     * @param errorList the list
     * @param duration the duration
     * @param isModified the flag
     */
    public SyncLogData(String geoIp, String acceptLanguage, List<String> errorList, SyncDuration duration, boolean isModified){

        mGeoip = geoIp;
        mAcceptLauguage = acceptLanguage;
        // The list is copied, so later changes to the caller's list do not show here; a null list
        // throws NullPointerException.
        mErrorIdlist = new ArrayList<String>(errorList);
        // Both durations stay -1 when no SyncDuration is given, as when no item request was made.
        long durationSeconds = -1;
        long durationMillliseconds = -1;
        
        if( duration != null ){
            // Seconds come from truncated timestamps, so mDuration need not equal
            // mDurationMilliSec / 1000.
            durationSeconds = duration.getDurationTimeSeconds();
            durationMillliseconds = duration.getDurationTimeMilliseconds();
        }
        
        mDuration = durationSeconds;
        mDurationMilliSec = durationMillliseconds;
        mIsModifiedFlag = isModified;
    }
    
    public String getAcceptLanguage(){
        return mAcceptLauguage;
    }
    
    public long getDuration(){
        return mDuration;
    }
    
    public long getDurationMilliSec(){
        return mDurationMilliSec;
    }
    
    public List<String> getErrorIdlist(){
        return mErrorIdlist;
    }
    
    public String getGeoip(){
        return mGeoip;
    }
    
    public boolean isModified(){
        return mIsModifiedFlag;
    }
}
