/*
 * Chooses between the given Context and its device-protected storage context, using
 * AppBuildConfig's DE_MODE flag. The shared-preferences and database variants also move the named
 * file out of credential-encrypted storage before returning, so data written earlier is found
 * through the new context. getSharedPreferences opens a private preference file through that path.
 */
package com.draratro.dtv.sonyselect.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Context relevant Utilities.
 */
public final class ContextUtil {

    private ContextUtil() {}

    /**
     * Creates and returns real storage(either Credential Encrypted or Device Protected).
     * @param context context
     * @return real Context
     */
    public static Context getStorageContext(Context context) {
        Context deviceContext = context;
        AppBuildConfig buildConfig = AppBuildConfig.getInstance(context);
        if (buildConfig.isDeviceProtectedStorageContext()) {
            // Unlike the two variants below, nothing is moved here, so files still in
            // credential-encrypted storage are not seen through the returned context.
            deviceContext = context.createDeviceProtectedStorageContext();
        }
        return deviceContext;
    }

    private static Context getStorageContextForSharedPreferences(@NonNull Context context, String prefName) {
        Context deviceContext = context;
        AppBuildConfig buildConfig = AppBuildConfig.getInstance(context);
        if (buildConfig.isDeviceProtectedStorageContext()) {
            deviceContext = context.createDeviceProtectedStorageContext();
            // Runs on every call with DE_MODE on, so a file that reappears in the original
            // location is moved again.
            deviceContext.moveSharedPreferencesFrom(context, prefName);
        }
        return deviceContext;
    }

    public static Context getStorageContextForDatabase(@NonNull Context context, String dbName) {
        Context deviceContext = context;
        AppBuildConfig buildConfig = AppBuildConfig.getInstance(context);
        if (buildConfig.isDeviceProtectedStorageContext()) {
            deviceContext = context.createDeviceProtectedStorageContext();
            // The database is moved by name before the context is handed back, so opening dbName
            // through it finds the earlier data.
            deviceContext.moveDatabaseFrom(context, dbName);
        }
        return deviceContext;
    }

    public static SharedPreferences getSharedPreferences(@NonNull Context context, String prefName) {
        return getStorageContextForSharedPreferences(context, prefName).getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

}
