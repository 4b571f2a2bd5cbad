package com.draratro.dtv.sonyselect.internal.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.dtv.sonyselect.internal.util.ContextUtil;

import java.util.Map;

import com.google.gson.Gson;

/**
 * Provides an access to {@link SharedPreferences} for sync configuration.
 * <P>
 * The SharedPreferences obtained from this access is named "SyncConfig".
 * Don't use this access for other preferences handling.
 */
public final class SyncConfigSharedPreferences {

    /**
     * Every key below lives in this one preference file, so reset() clears all of them together.
     */
    private static final String SHARED_PREFERENCES_NAME = "SyncConfig";

    private static final String MODEL_KEY = "model_key";
    private static final String LOCALE_KEY = "locale_key";
    private static final String CLIENTNAME_KEY = "clientName_key";
    private static final String CLIENTVERSION_KEY = "clientVersion_key";
    private static final String REGISTER_OPTION_KEY = "registerOption_key";
    private static final String AUTHORITY_KEY = "authority_key";

    /**
     * Created once per process; later calls get this instance and the context they pass is not
     * used.
     */
    private static SyncConfigSharedPreferences mSingleton;

    /**
     * Gets {@link SyncConfigSharedPreferences} instance.
     * @param context the application context
     * @return {@link SyncConfigSharedPreferences} instance
     */
    public static SyncConfigSharedPreferences getInstance(Context context) {
        // The class lock makes the null check and the creation one step, so concurrent first calls
        // share one instance.
        synchronized (SyncConfigSharedPreferences.class) {
            if (mSingleton == null) {
                mSingleton = new SyncConfigSharedPreferences(context);
            }
            return mSingleton;
        }
    }

    private final SharedPreferences mPreferences;

    private SyncConfigSharedPreferences(Context context) {
        mPreferences = ContextUtil.getSharedPreferences(context, SHARED_PREFERENCES_NAME);
    }

    /**
     * Creates {@link SyncConfiguration} instance.
     * <P>
     * Some {@link SyncConfiguration} parameters may be null if the stored values for the parameters
     * are missing.
     *
     * @return {@link SyncConfiguration} instance
     */
    public SyncConfiguration createSyncConfiguration() {
        // Each read defaults to null, so a key never stored, or removed by reset(), gives a null
        // field rather than an empty string.
        String model = mPreferences.getString(MODEL_KEY, null);
        String locale = mPreferences.getString(LOCALE_KEY, null);
        String clientName = mPreferences.getString(CLIENTNAME_KEY, null);
        String clientVersion = mPreferences.getString(CLIENTVERSION_KEY, null);
        String registerOption = mPreferences.getString(REGISTER_OPTION_KEY, null);
        String authority = mPreferences.getString(AUTHORITY_KEY, null);

        // The stored option string is passed on as read, including null when it was never stored.
        Map<String, String> registerOptionParameterMap = new Gson().fromJson(registerOption,
                Map.class);
        return new SyncConfiguration(locale, model, clientName, clientVersion,
                registerOptionParameterMap, authority);
    }

    public String getAuthority() {
        return mPreferences.getString(AUTHORITY_KEY, null);
    }

    public String getClientName() {
        return mPreferences.getString(CLIENTNAME_KEY, null);
    }

    public String getClientVersion() {
        return mPreferences.getString(CLIENTVERSION_KEY, null);
    }

    /**
     * Gets a model name.
     *
     * @return the model name
     */
    public String getModel() {
        return mPreferences.getString(MODEL_KEY, null);
    }

    /**
     * Removes stored sync configuration from the SharedPreferences.
     */
    public void reset() {
        SharedPreferences.Editor editor = mPreferences.edit();
        // Clears every key in the "SyncConfig" file, not only the six that store() writes.
        editor.clear();
        editor.apply();
    }

    /**
     * Stores sync configuration to the SharedPreferences.
     *
     * @param locale the locale name
     * @param model the model name
     * @param clientName the client name
     * @param clientVersion the client version name
     * @param registerOptionParameterMap parameters for registering the client.
     * @param authority the authority
     */
    public void store(String locale, String model, String clientName, String clientVersion,
                      Map<String, String> registerOptionParameterMap, String authority) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // The Android editor treats a null value in putString as removing that key.
        editor.putString(MODEL_KEY, model);
        editor.putString(LOCALE_KEY, locale);
        editor.putString(CLIENTNAME_KEY, clientName);
        editor.putString(CLIENTVERSION_KEY, clientVersion);
        Gson gson = new Gson();
        gson.toJson(registerOptionParameterMap);
        // This commit writes everything pending in the editor so far synchronously; the authority
        // put after it reaches storage only through the final apply().
        editor.putString(REGISTER_OPTION_KEY, gson.toJson(registerOptionParameterMap)).commit();
        editor.putString(AUTHORITY_KEY, authority);
        editor.apply();
    }

}
