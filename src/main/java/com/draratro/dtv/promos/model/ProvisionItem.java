/*
 * Loads the bonus-app provisioning record from the promos content provider and reads values from
 * its settings. GetProvisionItem queries provider rows whose itemType is bonusAppProvisionItem and
 * has DatabaseConnection parse them into items. It then closes the cursor, drops items whose
 * shouldShow returns false, and returns the first remaining item or null. getSettings looks a key
 * up in the locale-specific map before falling back to the general map.
 */
package com.draratro.dtv.promos.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ProvisionItem extends ErabuItem {
    private final static String TAG = ProvisionItem.class.getName();

    public String registrationIntent;
    public String serviceBaseUrl;
    public String itemHash;
    public String itemLink;
    public Boolean available = false;
    public NotificationOptIn notificationOptIn;
    public OptInMode optInMode;
    public String optInTitle = null;
    public String optInDescription = null;
    public MobileNumberMode mobileNumber = null;
    public String authData;
    public Map<String, String> settings;
    public Map<String, String> settingsWithLocale;
    /**
     * testGroup starts as an empty map, while settings and settingsWithLocale start null, which is
     * why getSettings checks those two for null.
     */
    public Map<String, String> testGroup = new HashMap<String, String>();
    public String minimumISWVersion = null;

    // Registration Data
    public String appRegTitle;
    public String appRegDesc;
    public String appRegImgUrl;
    public String iswRegTitle;
    public String iswRegDesc;
    public String iswRegImgUrl;
    public String iswRegSkipTitle;
    public String iswRegSkipDesc;
    public String iswRegSkipImgUrl;
    public String regSubmitTitle;
    public String regSubmitDesc;
    public String privacyPolicyUrl;

    /**
     * Each constant's value is the same string as the name of the matching URL field declared
     * above.
     */
    public static final String privacyPolicy = "privacyPolicyUrl";
    public static final String APP_REG_IMG = "appRegImgUrl";
    public static final String ISW_REG_IMG = "iswRegImgUrl";
    public static final String ISW_REG_SKIP_IMG = "iswRegSkipImgUrl";

    public enum NotificationOptIn {
        no_opt_in,
        show_opt_in,
        show_opt_out
    }

    public enum OptInMode {
        no_opt_in,
        show_opt_in,
        show_opt_out
    }

    public enum MobileNumberMode {
        required,
        optional,
        disabled
    }

    public static ProvisionItem GetProvisionItem(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        // Passing this type list to parseAllItems limits parsing to the same item type that the
        // selection clause filters on.
        ArrayList<String> itemTypes = new ArrayList<>(1);
        itemTypes.add("bonusAppProvisionItem");

        String selection = "itemType = 'bonusAppProvisionItem'";

        /* Get the provision item using specific selection and itemType,
         * where the provisioning item is storing all of the provisioning information.
         */
        Cursor provisionCursor = contentResolver.query(Uri.parse("content://com.draratro.dtv.promos.provider/item"), null, selection, null, null);
        List<Object> provisionFeedItems = DatabaseConnection.parseAllItems(provisionCursor, itemTypes, context);

        // The query can return null, so the close is guarded; the cursor is closed only after
        // parseAllItems has finished reading it.
        if (provisionCursor != null) {
            provisionCursor.close();
        }

        /* Drop the items that should not be shown */
        if (provisionFeedItems != null) {
            // Removing through the iterator filters the list in place without a
            // ConcurrentModificationException; the cast assumes every parsed element is an
            // ErabuItem.
            ListIterator<Object> itemListIterator = provisionFeedItems.listIterator();
            while (itemListIterator.hasNext()) {
                ErabuItem feedItem = (ErabuItem) itemListIterator.next();
                if (!feedItem.shouldShow(context, false)) {
                    itemListIterator.remove();
                }
            }
        }

        if (provisionFeedItems == null || provisionFeedItems.size() == 0) {
            Log.e(TAG, "No provision items found");
            return null;
        } else if (provisionFeedItems.size() > 1) {
            Log.w(TAG, "Unexpected number of provision items. Num Items: " + provisionFeedItems.size());
        }

        // Debugging
        ProvisionItem provItem = (ProvisionItem) provisionFeedItems.get(0);
        // The returned string is discarded, so this call has no effect on the result.
        provItem.toString();

        return (ProvisionItem) provisionFeedItems.get(0);

    }

    public String getSettings(String key) {
        String value = null;
        // The locale map wins, so if both maps hold a key, the settingsWithLocale value is
        // returned. A key in neither map, or two null maps, gives null.
        if (settingsWithLocale != null && settingsWithLocale.containsKey(key)) {
            value = settingsWithLocale.get(key);
        } else if (settings != null && settings.containsKey(key)) {
            value = settings.get(key);
        }

        return value;
    }


}
