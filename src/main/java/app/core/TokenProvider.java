/*
 * Reads an app id from a content provider and turns it into a token when a settings flag allows
 * it. getToken checks the flag, queries the provider and substitutes a placeholder value when the
 * id is missing.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.dtv.promos.model.Settings;

import androidx.annotation.NonNull;

/**
 * Reads the BRAVIA app id from the token content provider
 */

public class TokenProvider {
    public static final String TOKEN_TAG = "q";
    public static final String TOKEN_AUTHORITY = "com.draratro.dtv.interactivetvutil.token.provider";
    public static final String ID_COLUMN = "id";

    public Context appContext;

    public TokenProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static String queryBraviaAppId(@NonNull Context contentContext) {
        final String ID_BRAVIAAPP = "ID_BRAVIAAPP";
        String id = null;

        Uri uri = Uri.parse("content://" + TOKEN_AUTHORITY + "/" + ID_COLUMN + "/" + ID_BRAVIAAPP);
        // try-with-resources closes the cursor and skips the close when it is null; only the first
        // row's id column is read.
        try (Cursor c = contentContext.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                id = c.getString(c.getColumnIndex(ID_COLUMN));
            }
        } catch (SecurityException | UnsupportedOperationException ex) {
            ex.toString();
        }

        // id stays null if the provider returned nothing
        return id;
    }

    public static String getToken(@NonNull Context context) {
        String cid = null;

        if (isTokenEnabled(context)) {
            cid = queryBraviaAppId(context);

            // fall back to a placeholder id when none is available
            if (cid == null || cid.equals("")) {
                cid = "dummy";
            }
        }

        return cid;
    }

    public static boolean isTokenEnabled(Context context) {
        final String BA_TOKEN_SETTING = "ba_token";
        Settings settings = Settings.getInstance(context);

        if (settings != null) {
            // Only a value equal to "true", ignoring case, turns tokens on; a missing setting
            // means off.
            return Boolean.parseBoolean(settings.getASettingValue(BA_TOKEN_SETTING));
        } else {
            return false;
        }
    }
}
