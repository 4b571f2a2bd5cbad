/*
 * Looks up the provisioning record of type provisionV2 from the app's content provider and exposes
 * its fields publicly. GetProvisionItem queries by item type and parses the rows through
 * DatabaseConnection. It then drops entries whose shouldShow(context, false) check fails and
 * returns the first remaining one, or null when none remain.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import logging.Logger;

public class ProvisionV2 extends ErabuItem {

    private static final String TAG = ProvisionV2.class.getSimpleName();

    /**
     * Public fields with no accessors. available is a Boolean object, so it can be null as well as
     * true or false.
     */
    public String authData;
    public Boolean available;
    public String itemLink;
    public String itemHash;
    public String minimumISWVersion;
    public String serviceBaseUrl;

    /**
     * Gets the provision item from the database
     */
    public static ProvisionV2 GetProvisionItem(Context context) {
        ContentResolver resolver = context.getContentResolver();

        ArrayList<String> itemTypesToSearchFor = new ArrayList<String>();
        itemTypesToSearchFor.add("provisionV2");

        StringBuilder itemTypeSearchStatement = new StringBuilder();
        itemTypeSearchStatement.append("itemType");
        itemTypeSearchStatement.append(" = ");
        itemTypeSearchStatement.append("'");
        itemTypeSearchStatement.append("provisionV2");
        itemTypeSearchStatement.append("'");

        String trackingUri = "content://com.draratro.dtv.promos.provider/item";

        Cursor cursor = resolver.query(Uri.parse(trackingUri), null, itemTypeSearchStatement.toString(), null, null);
        // The cursor is closed only after this parse, since parsing reads from it.
        List<Object> items = DatabaseConnection.parseAllItems(cursor, itemTypesToSearchFor, context);

        if (cursor != null) {
            cursor.close();
        }

        if (items != null) {
            for (ListIterator<Object> listItr = items.listIterator(); listItr.hasNext();) {
                ErabuItem thisItem = (ErabuItem) listItr.next();
                // Uses the two-argument shouldShow with false, whereas Promotion calls the
                // one-argument form.
                if (!thisItem.shouldShow(context, false)) {
                    listItr.remove();
                }
            }
        }

        // Returns null rather than an empty value, so callers must check for it.
        if (items == null || items.size() == 0) {
            Logger.e(TAG, "No provision items found");
            return null;
        }
        else if (items.size() > 1) {
            // More than one remaining record is only logged; the first one in parse order is still
            // returned.
            Logger.w(TAG, "Unexpected number of provision items. Num Items: " + items.size());
        }

        return (ProvisionV2) items.get(0);
    }
}
