/*
 * Keeps one process-wide wrapper around the "info" preferences file, storing the geo-IP string
 * that ItemSynchronizer copies into its sync log data.
 */
package com.draratro.dtv.sonyselect.api.synchronization;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.dtv.sonyselect.internal.util.ContextUtil;

public final class InfoSharedPreferences {
    private static final String PREF_NAME_INFO = "info";
    private static final String PREF_INFO_GEOIP_KEY = "geoip_key";

    public static final String TEXT_UNKNOWN = "unknown";
    private static InfoSharedPreferences mSingleton;
    private final SharedPreferences mPreferences;

    private InfoSharedPreferences(Context c) {
        mPreferences = ContextUtil.getSharedPreferences(c, PREF_NAME_INFO);
    }

    /**
     * Locking on the class makes the first caller's Context the one used from then on; contexts
     * passed by later callers are ignored.
     */
    public static InfoSharedPreferences getInstance(Context c) {
        synchronized (InfoSharedPreferences.class) {
            if (mSingleton == null) {
                mSingleton = new InfoSharedPreferences(c);
            }
            return mSingleton;
        }
    }

    public String getGeoIp() {
        // Returns TEXT_UNKNOWN until setGeoIp has stored a value.
        return mPreferences.getString(PREF_INFO_GEOIP_KEY, TEXT_UNKNOWN);
    }

    public void setGeoIp(String geoIp) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_INFO_GEOIP_KEY, geoIp);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }
}
