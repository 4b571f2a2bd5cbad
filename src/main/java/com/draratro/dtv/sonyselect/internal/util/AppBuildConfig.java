/*
 * Finds the app's generated BuildConfig class by reflection from the package name and reads its
 * DE_MODE boolean, which callers use to choose device-protected storage. getInstance is
 * synchronized and builds the single instance from the first Context passed; later Contexts are
 * ignored. If the class or field cannot be found, the flag reads as false.
 */
package com.draratro.dtv.sonyselect.internal.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * To get build constants of application.
 *
 */
public final class AppBuildConfig {

    private static final String TAG                   = AppBuildConfig.class.getName();

    private static final String CLASS_NAME_BUILD_CONFIG = ".BuildConfig";
    private static final String FIELD_NAME_DE_MODE      = "DE_MODE";

    private Class<?>        mClazz;

    private static AppBuildConfig   mSingleton;

    private AppBuildConfig(Context context) {
        try {
            // For a package named "com.example.app" this loads "com.example.app.BuildConfig"; if
            // no such class exists, mClazz stays null and every lookup returns null.
            mClazz = Class.forName(context.getPackageName() + CLASS_NAME_BUILD_CONFIG);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed Class.forName", e);
        }
    }

    private Object  getConfigValue(String field) {
        if (mClazz == null) {
            return null;
        }
        Object rc = null;
        try {
            Field f = mClazz.getField(field);
            // The null receiver reads a static field, which is how BuildConfig constants are
            // declared.
            rc = (Object) f.get(null);
        } catch (NoSuchFieldException | SecurityException | IllegalAccessException
                | IllegalArgumentException | ExceptionInInitializerError e) {
            // Don't dump detail always.
        }

        return rc;
    }

    public static synchronized AppBuildConfig getInstance(Context context) {
        if (mSingleton == null) {
            mSingleton = new AppBuildConfig(context);
        }
        return mSingleton;
    }

    /**
     * To get build constants DE_MODE value of application.
     *
     * @return build constants DE_MODE value, or false if it is missing.
     */
    public boolean  isDeviceProtectedStorageContext() {
        Boolean de_mode = (Boolean)getConfigValue(FIELD_NAME_DE_MODE);
        // A missing class or field gives null here, which becomes false.
        return ((de_mode == null) ? false : de_mode);
    }
}
