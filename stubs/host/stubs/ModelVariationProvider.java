// Stand-in for the TV's model-variation provider (content://com.draratro.dtv.provider.modelvariation/info):
// rows of (key, value) describing the device; a query with selection "key = ?" answers the rows
// of that key, in the columns asked for. The app reads "model_name" from it.
package stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.shadows.ShadowContentResolver;

// (The other ContentProvider members are TvDeviceProviders', another device provider.)
public class ModelVariationProvider extends TvDeviceProviders {
    public static final String AUTHORITY = "com.draratro.dtv.provider.modelvariation";
    /** The device's values by key. */
    public static final Map<String, String> info = new LinkedHashMap<>();

    public static void install() {
        info.clear();
        info.put("model_name", "TV-55A1");
        info.put("region", "US");
        ShadowContentResolver.registerProviderInternal(AUTHORITY, new ModelVariationProvider());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"key", "value"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!"/info".equals(uri.getPath())) {
            return cursor;
        }
        String wanted = selection != null && selection.replace(" ", "").equals("key=?") ? selectionArgs[0] : null;
        for (Map.Entry<String, String> row : info.entrySet()) {
            if (wanted == null || wanted.equals(row.getKey())) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = columns[i].equals("key") ? row.getKey() : columns[i].equals("value") ? row.getValue() : null;
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }
}
