/*
 * Reads one named column from the cursor's current row. If the column is absent or the read throws
 * SQLiteException or IllegalStateException, it returns the caller's default instead. The three
 * methods differ only in the value type.
 */
package com.draratro.dtv.sonyselect.internal.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public final class CursorUtils {
    private static final String TAG = CursorUtils.class.getName();

    private CursorUtils() {}

    public static String getString(Cursor cursor, String column_name, String default_value) {
        String rc = default_value;
        try {
            int col_idx = cursor.getColumnIndex(column_name);
            // getColumnIndex returns -1 for an unknown name, which keeps default_value.
            if (col_idx >= 0) {
                // The default covers only a missing column or a caught exception; a NULL cell can
                // still come back as null here.
                rc = cursor.getString(col_idx);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // Don't dump detail always.
            Log.e(TAG, "Got exception while getString from Cursor.");
            e.toString();
        }
        return rc;
    }

    public static int getInt(Cursor cursor, String column_name, int default_value) {
        int rc = default_value;
        try {
            int col_idx = cursor.getColumnIndex(column_name);
            if (col_idx >= 0) {
                // With SQLite a NULL cell reads as 0 here, not as default_value.
                rc = cursor.getInt(col_idx);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // Don't dump detail always.
            Log.e(TAG, "Got exception while getInt from Cursor.");
            e.toString();
        }
        return rc;
    }

    public static long getLong(Cursor cursor, String column_name, long default_value) {
        long rc = default_value;
        try {
            int col_idx = cursor.getColumnIndex(column_name);
            if (col_idx >= 0) {
                // Same rule as getInt: a NULL cell gives 0 and a missing column gives
                // default_value.
                rc = cursor.getLong(col_idx);
            }
        } catch (SQLiteException | IllegalStateException e) {
            // Don't dump detail always.
            Log.e(TAG, "Got exception while getLong from Cursor.");
            e.toString();
        }
        return rc;
    }
}
