// Stand-in for the partner tab launcher's provider (package com.draratro.dtv.sonytab, a device
// app): it keeps the card list the app inserts and answers "/<code>/<message>" as the app expects.
package com.draratro.dtv.sonytab;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;

public class PartnerProvider extends ContentProvider {
    public static final String PACKAGE = "com.draratro.dtv.sonytab";
    public static final String AUTHORITY = PACKAGE + ".PartnerProvider";

    /** What the last insert gave: the card list bytes and whether to refresh the tab at once. */
    public static volatile byte[] data;
    public static volatile Boolean refreshNow;
    public static volatile int inserts;

    /** Installs the launcher's package with this provider and registers it, as on the TV. */
    public static void install() {
        data = null;
        refreshNow = null;
        inserts = 0;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.name = PartnerProvider.class.getName();
        provider.packageName = PACKAGE;
        provider.processName = PACKAGE;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.providers = new ProviderInfo[] {provider};
        new ShadowPackageManager().installPackage(info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new PartnerProvider());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"/data".equals(uri.getPath()) || values.getAsByteArray("lib_sonytab_data") == null) {
            return uri.buildUpon().path("/-1/INVALID_REQUEST").build();
        }
        data = values.getAsByteArray("lib_sonytab_data");
        refreshNow = values.getAsBoolean("lib_refesh_tab_now");
        inserts++;
        return uri.buildUpon().path("/0/OK").build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
