package com.draratro.dtv.sonyselect.internal.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Static helpers of the sync library: emptiness checks, silent closing, item hashes, number
 * parsing, chunked logging, URL and file helpers.
 */
public final class Utils {
    private static final String TAG = Utils.class.getName();
    /** Log prints at most about 4000 characters per line. */
    private static final int LOG_CHUNK = 4000;

    private Utils() {}

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || Uri.EMPTY.equals(uri);
    }

    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isAnyEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static void closeSilently(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Got exception while closing.");
            }
        }
    }

    public static void closeSilently(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * A stable hash of the given text (CRC-32 of its UTF-8 bytes), used to tell items apart.
     */
    public static long calculateHash(String value) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes("UTF-8"));
        return crc.getValue();
    }

    public static int parseInt(String value, int defaultValue) {
        if (isNullOrEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Logs a long message in chunks that Log does not cut. */
    public static void longLog(String tag, String message) {
        for (int start = 0; start < message.length(); start += LOG_CHUNK) {
            Log.d(tag, message.substring(start, Math.min(message.length(), start + LOG_CHUNK)));
        }
    }

    /** The URL without its query; "" for null. */
    public static String removeUrlParameter(String url) {
        if (url == null) {
            return "";
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /** True when the file exists in the app's files directory. */
    public static boolean fileExistsInLocalfiles(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /** True when the file can be opened from the app's assets. */
    public static boolean fileExistsInAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
