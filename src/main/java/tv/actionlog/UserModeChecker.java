package tv.actionlog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Checker tool for getting the device mode.
 */
public final class UserModeChecker {

    /**
     * Authority is public for content provider.
     */
    @NonNull
    public static final String AUTHORITY = "com.google.android.apps.tv.launcherx.coreservices.UserModeContentProvider";

    @NonNull
    public static final String METHOD_QUERY_DEVICE_MODE = "queryDeviceMode";

    /**
     * Value kept when the mode could not be read.
     */
    public static final int MODE_UNKNOWN = 0;

    public static final int MODE_KIDS = 3;

    @NonNull
    public static final Uri QUERY_URI = Uri.parse("content://" + AUTHORITY + "/" + METHOD_QUERY_DEVICE_MODE);

    @Nullable
    public static UserModeChecker instance = null;

    public int deviceMode = MODE_UNKNOWN;

    /**
     * Creates instance.
     *
     * @param context the context
     */
    public UserModeChecker(@NonNull Context context) {
        refresh(context);
    }

    /**
     * Gets singleton instance.
     *
     * @param context the context
     * @return this instance
     */
    public static UserModeChecker getInstance(@NonNull Context context) {
        synchronized (UserModeChecker.class) {
            if (instance == null) {
                instance = new UserModeChecker(context);
            }
            return instance;
        }
    }

    /**
     * Reads the device mode again.
     *
     * @param context the context
     */
    public void refresh(@NonNull Context context) {
        queryDeviceMode(context);
    }

    /**
     * Gets whether current user's device mode is kids mode or not.
     *
     * @return true if current mode is kids-mode, otherwise false. (And if cannot get mode)
     */
    public boolean isKidsMode() {
        synchronized (UserModeChecker.class) {
            return (deviceMode == MODE_KIDS);
        }
    }

    public final void queryDeviceMode(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            try (Cursor cursor = contentResolver.query(QUERY_URI, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        synchronized (UserModeChecker.class) {
                            deviceMode = cursor.getInt(0);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            Log2.warn(e.toString());
        }
    }
}
