// Stand-ins for the TV's device-info providers that the action-log client queries: the CID
// provider of com.draratro.dtv.interactivetvutil (content://...provider/cid, column "cid") and the
// launcher's user-mode provider (content://...UserModeContentProvider/queryDeviceMode, first
// column the device mode; 0 = unknown, 3 = kids).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowContentResolver;

public class TvDeviceProviders extends ContentProvider {
    public static final String CID_AUTHORITY = "com.draratro.dtv.interactivetvutil.provider";
    public static final String USER_MODE_AUTHORITY = "com.google.android.apps.tv.launcherx.coreservices.UserModeContentProvider";
    public static byte[] cid = "local-cid".getBytes(StandardCharsets.UTF_8);
    public static int deviceMode = 0;

    public static void install() {
        deviceMode = 0;
        ShadowContentResolver.registerProviderInternal(CID_AUTHORITY, new TvDeviceProviders());
        ShadowContentResolver.registerProviderInternal(USER_MODE_AUTHORITY, new TvDeviceProviders());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (CID_AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"cid"});
            cursor.addRow(new Object[]{cid});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"mode"});
        cursor.addRow(new Object[]{deviceMode});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
