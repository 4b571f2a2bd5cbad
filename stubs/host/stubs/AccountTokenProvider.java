// Stand-in for the TV's account-token provider that app.core.TokenProvider reads
// (content://com.draratro.dtv.interactivetvutil.token.provider/id/ID_BRAVIAAPP, column "id"):
// it answers the token the TV's account has now; set token to what a new sign-in would give,
// or null for none.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import org.robolectric.shadows.ShadowContentResolver;

public class AccountTokenProvider extends ContentProvider {
    public static final String AUTHORITY = "com.draratro.dtv.interactivetvutil.token.provider";
    public static String token;

    public static void install() {
        token = "account-token-1";
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new AccountTokenProvider());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id"});
        if (token != null && uri.getPath().equals("/id/ID_BRAVIAAPP")) {
            cursor.addRow(new Object[]{token});
        }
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
