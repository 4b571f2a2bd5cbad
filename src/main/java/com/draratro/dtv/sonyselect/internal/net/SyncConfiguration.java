package com.draratro.dtv.sonyselect.internal.net;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Map;

/**
 * Holds information about the client application.
 */
public final class SyncConfiguration {

    /**
     * All fields are set once in the constructor. The map is kept by reference, so later changes
     * the caller makes to it show through here.
     */
    private final String mLocale;
    private final String mModel;
    private final String mClientName;
    private final String mClientVersion;
    private final Map<String, String> mRegisterOptionParameter;
    private final String mAuthority;

    /**
     * Constructor.
     * @param locale Locale string
     * @param model Model string
     * @param clientName Client name string
     * @param clientVersion Client version string
     * @param registerOptionParameter RegisterOption parameters
     * @param authority Authority string
     */
    public SyncConfiguration(String locale, String model, String clientName,
                             String clientVersion, Map<String, String> registerOptionParameter, String authority) {
        mLocale = locale;
        mModel = model;
        mClientName = clientName;
        mClientVersion = clientVersion;
        mRegisterOptionParameter = registerOptionParameter;
        mAuthority = authority;
    }

    /**
     * Null equals only null. Otherwise Map.equals compares the entries, so maps with the same
     * pairs match whatever their implementation.
     */
    private boolean equalMap(Map<String, String> a, Map<String, String> b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    private boolean equalString(String a, String b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    /**
     * Creates a configuration with the current locales of the context.
     * @param context Context
     * @return SyncConfiguration
     */
    public static SyncConfiguration fromContext(Context context, String model, String clientName, String clientVersion,
                                                Map<String, String> registerOptionParameter, String authority) {
        // The locale value is the whole locale list as rendered by its toString, not a single
        // language tag.
        Configuration config = context.getResources().getConfiguration();

        return new SyncConfiguration(
            config.getLocales().toString(),
            model, clientName, clientVersion, registerOptionParameter, authority);
    }

    /**
     * Obtains the stored configuration.
     * @param context Context
     * @return SyncConfiguration
     */
    public static SyncConfiguration fromSharedPreferences(Context context) {
        return SyncConfigSharedPreferences.getInstance(context).createSyncConfiguration();
    }

    /**
     * Null maps to 0, so missing fields still hash.
     */
    private int getHashCode(String s) {
        return (s == null ? 0 : s.hashCode());
    }

    /**
     * Determines whether two configurations are equal.
     * @param o the configuration to compare
     * @return true if two configurations are the same, otherwise false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class comparison, so only another SyncConfiguration can be equal.
        if (SyncConfiguration.class != o.getClass()) {
            return false;
        }

        SyncConfiguration config = (SyncConfiguration) o;

        // Authority is not compared, so configurations that differ only in authority count as
        // equal.
        return equalString(mLocale, config.mLocale)
                && equalString(mModel, config.mModel)
                && equalString(mClientName, config.mClientName)
                && equalString(mClientVersion, config.mClientVersion)
                && equalMap(mRegisterOptionParameter, config.mRegisterOptionParameter);
    }

    @Override
    public int hashCode() {
        // Only the four strings are hashed. The map and authority are left out, which keeps equal
        // objects at equal hashes. With all four null the result is 31^4 = 923521.
        int result = 1;

        result = result * 31 + getHashCode(mLocale);
        result = result * 31 + getHashCode(mModel);
        result = result * 31 + getHashCode(mClientName);
        result = result * 31 + getHashCode(mClientVersion);

        return result;
    }

    /**
     * Stores State to SharedPreferences.
     * @param context target context
     */
    public void storeToSharedPreferences(Context context) {
        // Writes through the shared instance and replaces whatever configuration was stored
        // before.
        SyncConfigSharedPreferences.getInstance(context).store(
                mLocale, mModel, mClientName, mClientVersion, mRegisterOptionParameter, mAuthority);
    }

}
