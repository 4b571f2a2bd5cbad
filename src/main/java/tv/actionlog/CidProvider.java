package tv.actionlog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Provider class for accessing CID through a content provider.
 */
public final class CidProvider {
    @NonNull public static final String AUTHORITY = "com.draratro.dtv.interactivetvutil.provider";
    @NonNull public static final Uri CID_URI = Uri.parse("content://" + AUTHORITY + "/cid");
    @NonNull public static final String CID_COLUMN = "cid";

    public final Context context;

    /**
     * Constructor
     *
     * @param context Context
     */
    public CidProvider(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Read CID
     *
     * @return CID, or null if it is not available
     */
    public byte[] readCid() {
        byte[] cid = null;
        // try-with-resources closes the cursor and also accepts a null cursor.
        try (
            Cursor cursor = context.getContentResolver().query(CID_URI, null, null, null))
        {
            // Only the first row is read; any further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(CID_COLUMN);
                cid = cursor.getBlob(columnIndex);
            }
        }
        // cid stays null when the query returns no cursor or no rows.
        if (cid == null) {
            Log2.warn("Cid is null.");
        }
        return cid;
    }

    /**
     * Read Persistent CID
     * <pre>
     * Not supported.
     * </pre>
     */
    @Deprecated
    public byte[] getPersistentCid() {
        Log2.warn("getPersistentCid is not supported.");
        // Returns an empty array rather than null, unlike readCid.
        return new byte[]{};
    }
}
