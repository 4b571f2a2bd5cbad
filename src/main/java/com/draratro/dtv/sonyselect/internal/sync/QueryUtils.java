package com.draratro.dtv.sonyselect.internal.sync;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.draratro.dtv.sonyselect.api.content.Contract;
import com.draratro.dtv.sonyselect.api.content.DatabaseConnection;
import com.draratro.dtv.sonyselect.api.content.ItemListInfo;
import com.draratro.dtv.sonyselect.api.content.PushInfo;
import com.draratro.dtv.sonyselect.api.content.SonySelectProvider;
import com.draratro.dtv.sonyselect.internal.net.SyncInfo;
import com.draratro.dtv.sonyselect.internal.net.WebConnection;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Query helper for the content provider.
 *
 */
public class QueryUtils {
    /**
     * Log tag.
     */
    private static final String LOG_TAG = QueryUtils.class.getCanonicalName();

    /**
     * Default item Max Age.
     */
    public static final long DEFAULT_MAX_AGE = 3600L;

    /**
     * Initial register retry interval.
     */
    private static final long REGISTER_INTERVAL_INIT = 0;

    /**
     * Content resolver.
     */
    private final ContentResolver mResolver;

    /**
     * Sync interval checker.
     */
    private final SyncIntervalChecker mIntervalChecker = new SyncIntervalChecker();

    /**
     * Constructor.
     *
     * @param resolver contentresolver.
     */
    public QueryUtils(ContentResolver resolver) {
        mResolver = resolver;
    }

    /**
     * Get Authority.
     *
     * @param context this app context
     * @return authority of the provider, or empty if not found.
     */
    public static String getAuthority(Context context) {
        // Returns "" when the package manager is missing or the provider component is not found.
        // isSyncRequired treats an empty authority as no sync needed.
        PackageManager pkm =
                context.getApplicationContext().getPackageManager();

        String authority = "";
        if (pkm != null) {
            try {
                authority = pkm.getProviderInfo(new ComponentName(context, SonySelectProvider.class),
                        PackageManager.GET_META_DATA).authority;
            } catch (PackageManager.NameNotFoundException exception) {
                Log.e(LOG_TAG, "Failed to getting authority.");
                exception.toString();
            }
        } else {
            Log.e(LOG_TAG, "Package information is not found.");
        }

        return authority;
    }

    // Uses the push short poll interval when slow is set and it is positive, else maxAge.
    private long getIntervalTime(boolean slow, PushInfo pushInfo, long maxAge) {
        long returnMaxAge;
        // The short poll applies only when slow is set and push info gives a positive value. For
        // example, slow with shortpoll 300 and maxAge 3600 gives 300, while shortpoll 0 or no push
        // info gives 3600.
        if (!slow || (null == pushInfo || pushInfo.getShortpoll() <= 0)) {
            returnMaxAge = maxAge;
        } else {
            returnMaxAge = pushInfo.getShortpoll();
        }
        return returnMaxAge;
    }

    /**
     * Get Categories etag.
     * @param packageInfoKey key
     * @return Categories etag string.
     */
    public String getCategoriesEtag(String packageInfoKey) {

        // Returns "" for an empty key, for no row, or when the query fails. The cursor is closed
        // in finally on every path.
        String categoriesEtag = "";
        Cursor cursor = null;
        try {

            // Build uri for constant access and Return the category Etag.
            if (!Utils.isAnyEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
                final String[] projection =
                        {"categoriesEtag"};
                cursor = mResolver.query(uri, projection, null, null, null);

                if (!Utils.isEmpty(cursor)) {
                    if (cursor.moveToFirst()) {
                        categoriesEtag =
                                cursor.getString(cursor.getColumnIndex(
                                        "categoriesEtag"));
                    }
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting Categories etag. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return categoriesEtag;
    }

    /**
     * Get Channel Meta data.
     * @param packageInfoKey key
     * @return Channel Meta String.
     */
    public String getChannelMetaData(String packageInfoKey) {

        // Same contract as getCategoriesEtag: "" for an empty key, no row or a failed query.
        String metaData = "";
        Cursor cursor = null;
        try {

            // Build uri for constant access and return the channel meta data.
            if (!Utils.isAnyEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
                final String[] projection =
                        {"channelMetaData"};
                cursor = mResolver.query(uri, projection, null, null, null);

                if (!Utils.isEmpty(cursor) && cursor.moveToFirst()) {
                        metaData =
                                cursor.getString(cursor.getColumnIndex(
                                        "channelMetaData"));
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting ChannelMeta data. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return metaData;
    }

    /**
     * Get Channel Meta Data etag.
     * @param packageInfoKey key
     * @return Channel Meta etag string.
     */
    public String getChannelMetaEtag(String packageInfoKey) {
        // Same contract as getCategoriesEtag, reading channelMetaEtag instead.
        String categoriesEtag = "";
        Cursor cursor = null;
        try {

            // Build uri for constant access and return the channel meta etag.
            if (!Utils.isAnyEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
                final String[] projection =
                        {"channelMetaEtag"};
                cursor = mResolver.query(uri, projection, null, null, null);

                if (!Utils.isEmpty(cursor) && cursor.moveToFirst()) {
                    categoriesEtag =
                            cursor.getString(cursor.getColumnIndex(
                                    "channelMetaEtag"));
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting channelMeta etag. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return categoriesEtag;
    }

    /**
     * Get Channel Meta url.
     * @param packageInfoKey key
     * @return Channel Meta Url string.
     */
    public String getChannelMetaUrl(String packageInfoKey) {
        // Same contract as getCategoriesEtag, reading channelMetaUrl instead.
        String details = "";
        Cursor cursor = null;
        try {

            // Build uri for constant access and return the channel meta url.
            if (!Utils.isAnyEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
                final String[] projection =
                        {"channelMetaUrl"};
                cursor = mResolver.query(uri, projection, null, null, null);
                if (!Utils.isEmpty(cursor) && cursor.moveToFirst()) {
                        details =
                                cursor.getString(
                                        cursor.getColumnIndex(
                                                "channelMetaUrl"));
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting ChannelMeta URL. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return details;
    }

    /**
     * Get detail item etag.
     *
     * @param packageInfoKey key
     * @param url            id to uniquely identify each item
     * @return etag string.
     */
    public String getDetailItemEtag(
            final String packageInfoKey, final String url) {
        String itemDetailEtag = "";
        final String[] args = new String[1];

        // Build uri for constant access and return the etag.
        if (!Utils.isAnyEmpty(packageInfoKey)) {
            final Uri uri =
                    Contract.ContentUri.buildGenericItemDetailUri(packageInfoKey);

            final String selection =
                    "url =?";

            // This is an exact match on the stored url, and the first row's etag is returned.
            // Unlike the other getters, an SQLException is not caught here and reaches the caller.
            args[0] = url;
            try (Cursor cursor =
                         mResolver.query(uri, null, selection, args, null)) {

                if (!Utils.isEmpty(cursor)) {
                    cursor.moveToFirst();

                    final int index =
                            cursor.getColumnIndex("etag");
                    // A missing etag column leaves the result as "".
                    if (index >= 0) {
                        itemDetailEtag = cursor.getString(index);
                    }
                }
            }
        }

        return itemDetailEtag;
    }

    /**
     * Get info Url.
     *
     * @param packageInfoKey key
     * @return infourl string.
     */
    public String getInfoUrl(String packageInfoKey) {
        String infoUrl = "";
        Cursor cursor = null;
        try {

            // Build uri for constant access and return the infourl.
            if (!Utils.isAnyEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
                final String[] projection =
                        {"infoUrl"};
                cursor = mResolver.query(uri, projection, null, null, null);
                if (!Utils.isEmpty(cursor) && cursor.moveToFirst()) {
                    infoUrl =
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "infoUrl"));
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting info URL. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return infoUrl;
    }

    /**
     * Get push info.
     *
     * @param packageInfoKey key
     * @return push info string.
     */
    public String getPushInfo(final String packageInfoKey) {
        // Returns "" for an empty key, no row or a failed query. The cursor is closed by
        // try-with-resources.
        String info = "";

        // Build uri for constant access and return the push info
        if (!Utils.isAnyEmpty(packageInfoKey)) {
            final Uri uri =
                    Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);

            final String[] args = {"pushinfo"};
            try (Cursor cursor
                         = mResolver.query(uri, args, null, null, null)) {
                if (!Utils.isEmpty(cursor) && cursor.moveToFirst()) {
                    info =
                            cursor.getString(cursor.getColumnIndex("pushinfo"));
                }
            } catch (SQLException exception) {
                Log.e(LOG_TAG, "Failed getting push info. ");
                exception.getMessage();
            }
        }
        return info;
    }

    /**
     * Get Register interval.
     *
     * @param packageInfoKey key
     * @return register retry interval.
     */
    public int getRegisterInterval(@NonNull final String packageInfoKey) {
        // Stays 0 when there is no row or the query fails. Unlike the other getters, the key is
        // not checked for emptiness here.
        int timeSec = 0;
        Uri uri =
                Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
        String[] columns = {"register_retry_interval"};

        try (Cursor cursor = mResolver.query(uri, columns, null, null, null)) {
            if (!Utils.isEmpty(cursor)) {
                if (cursor.moveToFirst()) {
                    timeSec =
                            cursor.getInt(cursor.getColumnIndex("register_retry_interval"));
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting Register interval URL. ");
            exception.toString();
        }
        return timeSec;
    }

    /**
     * Check to see if sync is needed.
     *
     * @param packageInfoKey key
     * @param shouldForceSync shouldForceSync item at this point in the
     *                       sync process
     * @param context context
     * @param slow boolean
     * @return syncinfo.
     */
    public Map<String, SyncInfo> getSyncInfo(
            final String packageInfoKey, boolean shouldForceSync, Context context, boolean slow) {
        Cursor cursor = null;
        // An empty key leaves the cursor null, so the result is an empty map.
        Map<String, SyncInfo> syncMap = new HashMap<>();
        try {

            // Build uri for constant access and return Item.
            if (!Utils.isEmpty(packageInfoKey)) {
                final Uri uri =
                        Contract.ContentUri.buildGenericListUri(packageInfoKey);

                cursor =
                        mResolver.query(uri, null, null, null, null);
            }

            if (!Utils.isEmpty(cursor)) {
                PushInfo pushInfo = DatabaseConnection.getPushInfo(context, packageInfoKey);
                final ItemListInfo[] itemList =
                        DatabaseConnection.parseAllItemLists(cursor);


                for (int i = 0; i < itemList.length; i++) {
                    String k = itemList[i].key;
                    String t = itemList[i].title;
                    String tn = itemList[i].trackingName;
                    String e = itemList[i].eTag;

                    // Lists without tags get an empty list rather than null.
                    List<String> tagList = new ArrayList<>();
                    if (null != itemList[i].tags) {
                        tagList = Arrays.asList(itemList[i].tags);
                    }
                    long displayOrder = itemList[i].displayOrder;
                    // Each list's own max age is used, unless the slow short poll overrides it as
                    // described in getIntervalTime.
                    long maxAge = getIntervalTime(slow, pushInfo, itemList[i].maxAge);
                    long interval =
                            mIntervalChecker.calcDoSync(itemList[i].lastSyncEpoch, maxAge);
                    // shouldForceSync marks every list as needing sync, whatever its interval.
                    boolean isSyncIsRequired = (shouldForceSync || interval <= 0);
                    SyncInfo sync = new SyncInfo(e, k, isSyncIsRequired, t, tn, displayOrder);
                    sync.setImages(itemList[i].images);
                    sync.setTags(tagList);
                    // Entries are keyed by list key, so a duplicate key overwrites the earlier
                    // entry.
                    syncMap.put(itemList[i].key, sync);
                }
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting syncinfo. ");
            exception.toString();
        } finally {
            Utils.closeSilently(cursor);
        }

        return syncMap;
    }

    /**
     * Check categories sync to see if it's required.
     * @param packageInfoKey key
     * @param context context
     * @param slow boolean
     * @return true if categories sync is required.
     */
    public boolean isCategoriesSyncRequired(String packageInfoKey,
                                            Context context, boolean slow) {
        // Defaults to true, so an empty cursor or a failed query still reports a sync as required.
        // Only an empty key returns false.
        boolean result = true;
        long maxAge;
        long lastSync;

        // Build uri for constant access and return category.
        if (!Utils.isAnyEmpty(packageInfoKey)) {
            long interval = 0;
            final Uri uri =
                    Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);

            try (Cursor cursor2 =
                         mResolver.query(uri, null, null, null, null)) {
                if (!Utils.isEmpty(cursor2)) {
                    cursor2.moveToFirst();

                    final int lastSyncIndex =
                            cursor2.getColumnIndex("categoriesLastSync");
                    if (lastSyncIndex >= 0) {
                        lastSync = cursor2.getLong(lastSyncIndex);
                    } else {
                        // With no categoriesLastSync column, the current time in epoch seconds is
                        // used as the last sync.
                        lastSync = System.currentTimeMillis() / 1000;
                    }

                    final int maxAgeIndex =
                            cursor2.getColumnIndex("categoriesMaxAge");
                    if (maxAgeIndex >= 0) {
                        maxAge = cursor2.getLong(maxAgeIndex);
                    } else {
                        // With no categoriesMaxAge column, DEFAULT_MAX_AGE of 3600 seconds is
                        // used.
                        maxAge = DEFAULT_MAX_AGE;
                    }

                    PushInfo pushInfo = DatabaseConnection.getPushInfo(context, packageInfoKey);
                    maxAge = getIntervalTime(slow, pushInfo, maxAge);

                    // A result of zero or less, or one of 259200 seconds or more, counts as due.
                    // Only values strictly between those bounds skip the sync.
                    interval = mIntervalChecker.calcDoSync(lastSync, maxAge);
                    // 259200 seconds = 72 hours
                    if (interval >= 259200L || interval <= 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (SQLException exception) {
                Log.e(LOG_TAG, "Failed getting Categories sync required state. ");
                exception.toString();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Check register sync to see if it's required.
     * @param packageInfoKey key
     * @return true if register sync is required.
     */
    public boolean isRegisterSyncRequired(@NonNull String packageInfoKey) {
        long regSync;
        // Defaults to true, so no row or a failed query reports register sync as required.
        boolean result = true;
        long interval;

        // Build uri for constant access and return category.
        Uri uri =
                Contract.ContentUri.buildGenericCategoriesUri(packageInfoKey);
        String[] columns =
                {"register_last_sync",
                        "register_retry_interval"};

        try (Cursor cursor =
                     mResolver.query(uri, columns, null, null, null)) {
            if (!Utils.isEmpty(cursor)) {
                cursor.moveToFirst();

                final int regSyncIndex =
                        cursor.getColumnIndex("register_last_sync");
                if (regSyncIndex >= 0) {
                    regSync = cursor.getLong(regSyncIndex);
                } else {
                    regSync = System.currentTimeMillis() / 1000;
                }

                final int interIndex =
                        cursor.getColumnIndex("register_retry_interval");
                if (interIndex >= 0) {
                    interval = cursor.getLong(interIndex);
                } else {
                    // With no stored retry interval, 0 is passed to the interval checker.
                    interval = REGISTER_INTERVAL_INIT;
                }

                interval = mIntervalChecker.calcDoSync(regSync, interval);
                // Required when the checked interval is zero or less. Unlike the categories and
                // item checks, there is no 72-hour upper bound here.
                result = (interval > 0) ? false : true;
            }

        } catch (SQLException exception) {
            Log.e(LOG_TAG, "Failed getting Categories sync required state. ");
            exception.toString();
        }


        return result;
    }

    /**
     * Check to see if syning this item is required.
     * @param packageInfoKey content provider's key
     * @param itemDetailUrl the url to check
     * @return false if sync is not required, true otherwise.
     */
    public boolean isSyncItemRequired(final String packageInfoKey,
                                      final String itemDetailUrl) {
        final String[] args = new String[1];
        // An empty key returns false, but no matching row returns true, because the default is
        // kept.
        boolean result = true;
        long maxage;
        long lastsync;

        // Build uri for constant access and return category.
        if (!Utils.isAnyEmpty(packageInfoKey)) {
            long interval = 0;
            final Uri uri =
                    Contract.ContentUri.buildGenericItemDetailUri(packageInfoKey);

            final String selection =
                    "url =?";

            Objects.toString(uri);

            args[0] = itemDetailUrl;
            try (Cursor cursor2 = mResolver.query(uri, null, selection, args, null)) {
                if (!Utils.isEmpty(cursor2)) {
                    cursor2.moveToFirst();

                    final int lastSyncIndex =
                            cursor2.getColumnIndex("last_sync");
                    if (lastSyncIndex >= 0) {
                        lastsync = cursor2.getLong(lastSyncIndex);
                    } else {
                        // With no last_sync column, the current time in epoch seconds is used.
                        lastsync = System.currentTimeMillis() / 1000;
                    }

                    final int maxAgeIndex =
                            cursor2.getColumnIndex("max_age");
                    if (maxAgeIndex >= 0) {
                        maxage = cursor2.getLong(maxAgeIndex);
                    } else {
                        maxage = DEFAULT_MAX_AGE;
                    }
                    interval = mIntervalChecker.calcDoSync(lastsync, maxage);
                    // 259200 seconds = 72 hours
                    if (interval >= 259200L || interval <= 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                }

            } catch (SQLException exception) {
                Log.e(LOG_TAG, "Failed getting sync required state. ");
                exception.toString();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Check all list to see if they need sync.
     *
     * @param context           context
     * @param slow boolean
     * @return true if sync is required.
     */
    public boolean isSyncRequired(Context context, boolean slow) {
        Cursor cursor = null;
        final String authority =
                QueryUtils.getAuthority(context);
        // Stays false when the authority is empty, so nothing is queried.
        boolean result = false;

        // Build uri for constant access and return category.
        if (!Utils.isAnyEmpty(authority)) {
            ItemListInfo[] categories = null;
            final Uri uri =
                    Contract.ContentUri.buildGenericListUri(authority);

            try {
                Objects.toString(uri);

                cursor = mResolver.query(uri, null, null, null, null);

                // Parsed before the emptiness check. The result is used only when the cursor has
                // rows.
                categories = DatabaseConnection.parseAllItemLists(cursor);
                if (!Utils.isEmpty(cursor)) {
                    PushInfo pushInfo = DatabaseConnection.getPushInfo(context, authority);
                    //check each category, sync is required if any one needs it
                    if (categories != null && categories.length >= 1) {
                        // Stops at the first list that is due, and later lists are not checked.
                        for (int index = 0; index < categories.length; index++) {
                            long maxAge = getIntervalTime(slow, pushInfo, categories[index].maxAge);
                            long interval = mIntervalChecker.calcDoSync(
                                    categories[index].lastSyncEpoch, maxAge);
                            // 259200 seconds = 72 hours
                            if (interval >= 259200L || interval <= 0) {
                                result = true;
                                break;
                            } else {
                                result = false;
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, " CategoryList is Null or no length. ");
                        result = false;
                    }
                } else {
                    result = false;
                }

                //check category sync lastly.
                if (!result) {
                    // The categories check runs only when no list needs a sync. It runs after the
                    // list cursor is read, before that cursor is closed in finally.
                    result = isCategoriesSyncRequired(authority, context, slow);
                }

            } catch (SQLException exception) {
                Log.e(LOG_TAG, "Failed getting sync required state. ");
                exception.toString();
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        return result;
    }

    public WebConnection setupWebConnection(WebConnection con, String provider, String host, boolean slow) {

        // Channel meta data is set in both modes. Every other field is set only for a non-slow
        // sync.
        con.setChannelMetaData(getChannelMetaData(provider));

        if (!slow) {
            //Get inserted data from database for registration
            con.setCategoriesEtag(getCategoriesEtag(provider));
            con.setChannelMetaEtag(getChannelMetaEtag(provider));
            // The categories URL comes from the host argument, not from a value stored in the
            // database.
            con.setCategorisUrl(host);
            con.setChannelMetaUrl(getChannelMetaUrl(provider));
            con.setInfoUrl(getInfoUrl(provider));
            con.setPushInfo(getPushInfo(provider));
        }

        return con;
    }
}
