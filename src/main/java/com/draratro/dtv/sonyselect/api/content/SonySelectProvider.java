package com.draratro.dtv.sonyselect.api.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.util.Objects;

/**
 * This class defines a content provider to be used to retrieve SonySelect lists, items and
 * categories.
 */
@SuppressWarnings("WeakerAccess")
public class SonySelectProvider extends ContentProvider {

    private static final String LOG_TAG = SonySelectProvider.class.getName();

    /**
     * The wildcard lets the matcher accept any authority, so the routes work under whichever
     * authority the provider is registered with. Notify URIs are rebuilt from uri.getAuthority()
     * for the same reason.
     */
    private static final String AUTHORITY = "*";
    private static final UriMatcher URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Route codes returned by URIMATCHER.match. They only need to be distinct. An unmatched URI
     * gives NO_MATCH, which falls through to each method's default branch.
     */
    private static final int URIID_LIST = 1;
    private static final int URIID_LIST_WITH_KEY = 2;
    private static final int URIID_LISTS = 3;
    private static final int URIID_LISTS_NONEMPTY = 4;
    private static final int URIID_LISTS_FOR_CATEGORIES = 5;
    private static final int URIID_LISTS_NONEMPTY_FOR_CHANNEL = 6;
    private static final int URIID_ITEM = 7;
    private static final int URIID_ITEMS = 8;
    private static final int URIID_ITEMS_FOR_LIST_ID = 9;
    private static final int URIID_ITEMS_FOR_CHANNEL_LISTORDER = 10;
    private static final int URIID_ITEMS_FOR_LIST_ID_SUBSET = 11;
    private static final int URIID_CATEGORY = 12;
    private static final int URIID_CATEGORY_WITH_NAME = 13;
    private static final int URIID_CATEGORIES = 14;
    private static final int URIID_RESET = 16;
    private static final int URIID_ITEM_FOR_ITEMTYPE = 17;
    private static final int URIID_ITEM_WITH_LINKHASH = 18;
    private static final int URIID_BEGINTRANSACTION = 19;
    private static final int URIID_COMMIT = 20;
    private static final int URIID_ITEMS_FOR_LIST_ID_AND_ITEMTYPE = 21;
    private static final int URIID_ITEM_DETAIL = 22;
    private static final int URIID_ITEM_HANDLER = 23;
    private static final int URIID_ITEMS_FOR_TRACKINGNAME = 24;
    private static final int URIID_ITEMS_FOR_JOINED_LIST = 25;
    /**
     * Indexes into getPathSegments(). For item/list/7/count/10/offset/20 the segments are item,
     * list, 7, count, 10, offset, 20. So the list id is at 2, the count at 4 and the offset at 6.
     * For item/list/7/itemType/x the list id is also at 2.
     */
    private static final int COLNO_ITEM_LISTID_VALUE = 2;
    private static final int COLNO_ITEMS_LISTID = 2;
    private static final int COLNO_ITEMS_COUNT = 4;
    private static final int COLNO_ITEMS_OFFSET = 6;

    static {
        URIMATCHER.addURI(AUTHORITY, "reset", URIID_RESET);
        // categories
        URIMATCHER.addURI(AUTHORITY, "categories", URIID_CATEGORIES);
        URIMATCHER.addURI(AUTHORITY, "categories/#", URIID_CATEGORY);
        URIMATCHER.addURI(AUTHORITY, "categories/key", URIID_CATEGORY_WITH_NAME);
        // list
        URIMATCHER.addURI(AUTHORITY, "list", URIID_LISTS);
        // A # segment matches digits only, so literal routes such as list/nonempty and
        // list/categories never fall into list/#.
        URIMATCHER.addURI(AUTHORITY, "list/#", URIID_LIST);
        URIMATCHER.addURI(AUTHORITY, "list/key/*", URIID_LIST_WITH_KEY);
        URIMATCHER.addURI(AUTHORITY, "list/categories", URIID_LISTS_FOR_CATEGORIES);
        URIMATCHER.addURI(AUTHORITY, "list/nonempty", URIID_LISTS_NONEMPTY);

        // item
        URIMATCHER.addURI(AUTHORITY, "item", URIID_ITEMS);
        URIMATCHER.addURI(AUTHORITY, "item/#", URIID_ITEM);
        URIMATCHER.addURI(AUTHORITY, "item/list/#", URIID_ITEMS_FOR_LIST_ID);
        URIMATCHER.addURI(AUTHORITY, "item/list/tracking_name/*", URIID_ITEMS_FOR_TRACKINGNAME);
        URIMATCHER.addURI(AUTHORITY, "item/joinedlist", URIID_ITEMS_FOR_JOINED_LIST);
        URIMATCHER.addURI(AUTHORITY, "item/list/#/count/#/offset/#", URIID_ITEMS_FOR_LIST_ID_SUBSET);
        URIMATCHER.addURI(AUTHORITY, "item/link/*", URIID_ITEM_WITH_LINKHASH);
        URIMATCHER.addURI(AUTHORITY, "item/itemType/*", URIID_ITEM_FOR_ITEMTYPE);
        // These two routes are insert-only. Together they open and close one database transaction
        // across separate calls.
        URIMATCHER.addURI(AUTHORITY, "transaction", URIID_BEGINTRANSACTION);
        URIMATCHER.addURI(AUTHORITY, "commit", URIID_COMMIT);
        URIMATCHER.addURI(AUTHORITY, "item/list/#/itemType/*", URIID_ITEMS_FOR_LIST_ID_AND_ITEMTYPE);
        // item detail
        URIMATCHER.addURI(AUTHORITY, "itemdetail", URIID_ITEM_DETAIL);

        // item handler
        URIMATCHER.addURI(AUTHORITY, "itemhandler", URIID_ITEM_HANDLER);
    }
    /**
     * Set in onCreate. Every other method assumes it is non-null.
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * Inserts multiple items and their item-list mapping in a single transaction.
     *
     * @param list_id the ID of list to be inserted
     * @param items   ContentValues array which includes the items to insert in list.
     * @return number of rows inserted.
     */
    private int bulkInsertItemsForList(String list_id, ContentValues... items) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int rows = 0;

        try {
            // Work a single transaction to insert multiple items
            db.beginTransaction();

            int counter = 0;
            // display_order follows array position: three values get the mapping orders 0, 1 and
            // 2.
            for (ContentValues iv : items) {
                // Insert the item to the table
                long item_id = db.insertWithOnConflict("item", null,
                        iv, SQLiteDatabase.CONFLICT_IGNORE);
                // This counts every value handed in, not only the rows actually added.
                rows++;

                // Add the item-list mapping as well in the item-list mapping table
                ContentValues map = new ContentValues();
                map.put("list_id", list_id);
                map.put("item_id", item_id);
                map.put("display_order", counter++);
                db.insertWithOnConflict("itemlistmap", null,
                        map, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Without this call endTransaction rolls back. An exception partway through the loop
            // therefore leaves neither items nor mappings from this batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Inserts a list in a single transaction.
     *
     * @param list ContentValues which includes the list to insert in table.
     * @return List ID inserted.
     */
    private long insertListForCategories(ContentValues list) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        long id = 0;

        try {
            // Work a single transaction to insert list
            db.beginTransaction();

            // Remove display order field from list, in case of the list contains it.
            if (list.containsKey("display_order")) {
                // This removes the key from the caller's ContentValues object itself.
                list.remove("display_order");
            }

            // insert returns -1 on failure, and that value is returned as the list id.
            id = db.insert("list", null, list);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Creates a cursor over the item-list mapping joined with the item and list tables.
     * The caller must be careful to close cursor afterwards.
     *
     * @param projection A list that contains which table columns should be returned from query.
     *                   The result set includes all columns if null is set to this.
     * @param selection  A list that contains which rows should be selected. The result set contains
     *                   all rows if null is set to this.
     * @param selectArgs An array of String which includes values to replace with "?" in
     *                   selection of query statement.
     * @param sortOrder  A string which includes criteria of order how to sort the query result.
     *                   The sorting order is predefined by SQL statement if null is set to this.
     * @return A cursor on the query result.
     */
    private Cursor queryItemsForJoinedList(String[] projection, String selection, String[] selectArgs, String sortOrder) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "";
        sql += "itemlistmap";
        // The LEFT JOINs keep a mapping row even when its item or list row is gone; those columns
        // come back null. Callers refer to columns by full table name, for example item._id.
        sql += " LEFT JOIN item ON (item._id=itemlistmap.item_id)";
        sql += " LEFT JOIN list ON (list._id=itemlistmap.list_id)";
        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder);
    }

    /**
     * Creates a cursor for all items with the given link hash, together with the ID of the list
     * each row belongs to.
     * <p>
     * The caller must be careful to close cursor afterwards.
     *
     * @param linkHashed link hash to query.
     * @return A cursor on the matching items.
     */
    private Cursor queryItemsForLinkHash(String linkHashed) {
        // Rows come from the mapping table, so an item mapped into two lists appears twice, each
        // time with its own list_id.
        String[] projection = new String[]{
                "a.list_id AS list_id",
                "b.*"
        };

        String selection = "b.link_hash=?";
        String[] selectArgs = new String[]{linkHashed};

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "itemlistmap AS a LEFT JOIN item AS b ON (b._id=a.item_id)";

        // Need to explicitly put the prefix since ambiguous
        String sortOrder = "a.display_order ASC";

        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder);
    }

    /**
     * Creates a cursor for all items that belong to a certain list.
     * <p>
     * The resulting cursor contains a column identifying the list the row belongs to.
     * <p>
     * The caller must be careful to close cursor afterwards.
     *
     * @param list_id the ID of the list to query.
     * @return A cursor on the items of the list.
     */
    private Cursor queryItemsForListWithId(String list_id) {
        String[] projection = new String[]{
                "a.list_id AS list_id",
                "b.*"
        };

        String selection = "a.list_id=?";
        String[] selectArgs = new String[]{list_id};

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "itemlistmap AS a LEFT JOIN item AS b ON (b._id=a.item_id)";

        // Need to explicitly put the prefix since ambiguous
        String sortOrder = "a.display_order ASC";

        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder);
    }

    /**
     * Creates a cursor for all items of a certain type that belong to a certain list.
     * <p>
     * The resulting cursor contains a column identifying the list the row belongs to.
     * <p>
     * The caller must be careful to close cursor afterwards.
     *
     * @param list_id the ID of the list to query.
     * @return A cursor on a certain type of items which belongs to certain list.
     */
    private Cursor queryItemsForListWithId(String list_id, String itemType) {
        String[] projection = new String[]{
                "a.list_id AS list_id",
                "b.*"
        };


        String selection = "a.list_id=? AND itemType=?";
        String[] selectArgs = new String[]{list_id, itemType};


        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "itemlistmap AS a LEFT JOIN item AS b ON (b._id=a.item_id)";

        // Need to explicitly put the prefix since ambiguous
        String sortOrder = "a.display_order ASC";

        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder);
    }

    /**
     * Creates a cursor for all items that belong to the list with the given tracking name.
     * The caller must be careful to close cursor afterwards.
     *
     * @param tracking_name tracking name of the list to query.
     * @return A cursor on the items of the list.
     */
    private Cursor queryItemsForListWithTackingName(String tracking_name) {
        String[] projection = new String[]{
                "b.*"
        };

        // This filters on the list's tracking name but returns only b.*, so the rows carry no
        // list_id column.
        String selection = "c.tracking_name=?";
        String[] selectArgs = new String[]{tracking_name};

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String sql = "itemlistmap AS a" +
                " LEFT JOIN item AS b ON (b._id=a.item_id)" +
                " LEFT JOIN list AS c ON (c._id=a.list_id)";

        // Need to explicitly put the prefix since ambiguous
        String sortOrder = "a.display_order ASC";

        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder);
    }

    /**
     * Creates a cursor for the distinct lists which have any items.
     * <p>
     * The resulting cursor has an additional column 'do_sync' which indicates whether the max age
     * of each list has passed since its last sync.
     * The caller must be careful to close cursor afterwards.
     *
     * @return A cursor on the lists which have any items and the flags that show whether a list
     * requires to sync or not.
     */
    private Cursor queryNonEmptyLists() {
        // b.* takes only list columns. With DISTINCT, each list that has items therefore appears
        // once, however many items it holds.
        String[] projection = new String[]{
                "b.*",
                "(b.last_sync + b.max_age - strftime('%s', 'now')) <= 0 AS do_sync"
        };

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        String sql = "itemlistmap AS a LEFT JOIN list AS b ON b._id=a.list_id";

        // The leading true makes this a SELECT DISTINCT.
        return db.query(true, sql, projection, null, null, null, null, null, null);
    }

    /**
     * Creates a cursor that contains the given number of items, in display order, of those that
     * belong to a certain list, starting at the given offset.
     * The caller must be careful to close cursor afterwards.
     *
     * @param list_id the ID of the list to query.
     * @return A cursor on the subset of items.
     */
    private Cursor querySubSetOfItemsForListWithId(String list_id, String orderStr, String countStr) {
        String[] projection = new String[]{
                "a.list_id AS list_id",
                "b.*"
        };

        String selection = "a.list_id=?";
        String[] selectArgs = new String[]{list_id};

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "itemlistmap AS a LEFT JOIN item AS b ON b._id=a.item_id";

        // In ascending order of item order in list, then get limited subset
        String sortOrder = "a.display_order ASC";
        // SQLite reads "LIMIT a,b" as offset a, count b. For item/list/5/count/10/offset/20 the
        // string is "20,10": skip 20 rows, then return the next 10.
        String limitOffset = orderStr + "," + countStr;

        return db.query(sql, projection, selection, selectArgs, null, null, sortOrder, limitOffset);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rows = 0;
        int operation = URIMATCHER.match(uri);

        switch (operation) {
            // Only item/list/# supports bulk insert, and its last segment is the list id. Any
            // other URI inserts nothing and sends no notification.
            case URIID_ITEMS_FOR_LIST_ID:
                // Insert multiple items with item-list mapping to list given by uri.
                rows = bulkInsertItemsForList(uri.getLastPathSegment(), values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                break;
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int id = URIMATCHER.match(uri);
        int result;
        switch (id) {
            // Reset returns 1 whatever the row count, and sends no change notification.
            case URIID_RESET:
                mDatabaseHelper.reset(db);
                return 1;
            case URIID_LISTS:
                result = db.delete("list", selection, selectArgs);
                break;
            case URIID_LIST:
                result = db.delete("list",
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                // Observers are notified on the generic list URI, so anyone watching the whole
                // list collection sees single-row deletes.
                uri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
                break;
            case URIID_LIST_WITH_KEY:
                result = db.delete("list",
                        "key=?",
                        new String[]{uri.getLastPathSegment()});
                uri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
                break;
            case URIID_ITEMS:
                result = db.delete("item", selection, selectArgs);
                break;
            case URIID_ITEM:
                result = db.delete("item",
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case URIID_CATEGORIES:
                result = db.delete("categories", selection, selectArgs);
                break;
            case URIID_CATEGORY:
                result = db.delete("categories",
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                uri = Contract.ContentUri.buildGenericCategoriesUri(uri.getAuthority());
                break;
            case URIID_CATEGORY_WITH_NAME:
                result = db.delete("categories",
                        "name=?",
                        new String[]{uri.getLastPathSegment()});
                uri = Contract.ContentUri.buildGenericCategoriesUri(uri.getAuthority());
                break;
            case URIID_ITEM_DETAIL:
                // The pattern matches every row whose _id is not null. No notification follows.
                return db.delete("itemdetail", "_id like '%'", null);
            default:
                // Unmatched URIs delete nothing and notify nobody.
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        int operation = URIMATCHER.match(uri);
        String item_mime_type = "vnd.android.cursor.item/vnd.com.sony.dtv.sonyselect.provider.";
        String dir_mime_type = "vnd.android.cursor.dir/vnd.com.sony.dtv.sonyselect.provider.";

        // Single-row routes return the item MIME type and collection routes the dir type. Any
        // other route returns null.
        switch (operation) {
            case URIID_LIST:
            case URIID_LIST_WITH_KEY:
                return item_mime_type + "list";

            case URIID_LISTS:
            case URIID_LISTS_FOR_CATEGORIES:
            case URIID_LISTS_NONEMPTY:
            case URIID_LISTS_NONEMPTY_FOR_CHANNEL:
                return dir_mime_type + "list";

            case URIID_ITEM:
                return item_mime_type + "item";

            case URIID_ITEMS:
            case URIID_ITEMS_FOR_LIST_ID:
            case URIID_ITEMS_FOR_CHANNEL_LISTORDER:
            case URIID_ITEMS_FOR_LIST_ID_SUBSET:
                return dir_mime_type + "item";

            case URIID_CATEGORY:
            case URIID_CATEGORY_WITH_NAME:
                return item_mime_type + "categories";

            case URIID_CATEGORIES:
                return dir_mime_type + "categories";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int operation = URIMATCHER.match(uri);
        Uri newUri = Uri.EMPTY;

        switch (operation) {
            case URIID_BEGINTRANSACTION:
                // SQLiteDatabase transactions belong to the thread that began them, so the
                // matching commit insert must run on that same thread.
                db.beginTransaction();
                return Uri.EMPTY;
            case URIID_LISTS:
                // On failure insert returns -1, and that id goes into the returned URI.
                id = db.insert("list", null, values);
                newUri = Contract.ContentUri.buildListUri(uri.getAuthority(), id);
                break;
            case URIID_LISTS_FOR_CATEGORIES:
                id = insertListForCategories(values);
                newUri = Contract.ContentUri.buildListUri(uri.getAuthority(), id);
                break;
            case URIID_ITEMS:
                id = db.insert("item", null, values);
                newUri = Contract.ContentUri.buildItemUri(uri.getAuthority(), id);
                break;
            case URIID_CATEGORIES:
                id = db.insert("categories", null, values);
                newUri = Contract.ContentUri.buildCategoriesUri(uri.getAuthority(), id);
                break;
            case URIID_ITEM_DETAIL:
                id = db.insert("itemdetail", null, values);
                newUri = Contract.ContentUri.buildItemDetailUri(uri.getAuthority(), id);
                break;
            case URIID_COMMIT:
                // Marks the open transaction successful before ending it, so every write since the
                // transaction call is committed together.
                db.setTransactionSuccessful();
                db.endTransaction();
                return Uri.EMPTY;
            default:
                return Uri.EMPTY;
        }
        // Only table inserts reach this notification. Transaction control and unknown URIs return
        // before it.
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // A shared helper instance, so every provider method works on the same database.
        mDatabaseHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor c;

        try {
            switch (URIMATCHER.match(uri)) {

                // list table queries
                case URIID_LISTS:
                    // The caller's sortOrder is ignored here; lists always come back in
                    // display_order.
                    c = db.query("list",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            "display_order ASC");
                    return c;

                case URIID_LIST:
                    c = db.query("list",
                            projection,
                            "_id=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_LIST_WITH_KEY:
                    c = db.query("list",
                            projection,
                            "key=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_LISTS_NONEMPTY:
                    // This route and the helper routes below ignore the caller's projection,
                    // selection and sortOrder.
                    return queryNonEmptyLists();

                // item tables queries
                case URIID_ITEMS:
                    c = db.query("item",
                            projection,
                            selection,
                            selectionArgs,
                            null, null, null);
                    return c;

                case URIID_ITEM:
                    c = db.query("item",
                            projection,
                            "_id=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_CATEGORIES:
                    c = db.query("categories",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            sortOrder);
                    return c;

                case URIID_CATEGORY:
                    c = db.query("categories",
                            projection,
                            "_id=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_CATEGORY_WITH_NAME:
                    c = db.query("categories",
                            projection,
                            "name=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_ITEMS_FOR_JOINED_LIST:
                    return queryItemsForJoinedList(projection, selection, selectionArgs, sortOrder);

                case URIID_ITEMS_FOR_LIST_ID:
                    return queryItemsForListWithId(uri.getLastPathSegment());

                case URIID_ITEMS_FOR_LIST_ID_AND_ITEMTYPE:
                    // The list id comes from segment 2 and the item type from the last segment, as
                    // in item/list/7/itemType/x.
                    return queryItemsForListWithId(uri.getPathSegments().get(COLNO_ITEM_LISTID_VALUE), uri.getLastPathSegment());

                case URIID_ITEMS_FOR_TRACKINGNAME:
                    return queryItemsForListWithTackingName(uri.getLastPathSegment());

                case URIID_ITEM_WITH_LINKHASH:
                    return queryItemsForLinkHash(uri.getLastPathSegment());

                case URIID_ITEM_FOR_ITEMTYPE:
                    c = db.query("item",
                            projection,
                            "itemType=?",
                            new String[]{uri.getLastPathSegment()},
                            null,
                            null,
                            null);
                    return c;

                case URIID_ITEMS_FOR_LIST_ID_SUBSET:
                    // The offset segment goes in first because the helper places its second
                    // argument before the count in the LIMIT clause.
                    return querySubSetOfItemsForListWithId(uri.getPathSegments().get(COLNO_ITEMS_LISTID),
                            uri.getPathSegments().get(COLNO_ITEMS_OFFSET),
                            uri.getPathSegments().get(COLNO_ITEMS_COUNT));

                case URIID_ITEM_DETAIL:
                    c = db.query("itemdetail",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null);
                    return c;

                case URIID_ITEM_HANDLER:
                    c = db.query("itemhandler",
                            projection,
                            selection,
                            selectionArgs,
                            null,
                            null,
                            null);
                    return c;
            }
        } catch (android.database.sqlite.SQLiteException e) {
            // result is null
            Log.e(LOG_TAG, "query SQLiteException");
            Objects.requireNonNull(e.getMessage());
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        int operation = URIMATCHER.match(uri);
        int rows = 0;

        switch (operation) {
            case URIID_LISTS:
                rows = db.update("list", values, selection, selectionArgs);
                break;
            case URIID_LIST:
                rows = db.update("list", values,
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                // As in delete, a single-list update notifies the generic list URI rather than the
                // row URI.
                uri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
                break;
            case URIID_LIST_WITH_KEY:
                rows = db.update("list", values,
                        "key=?",
                        new String[]{uri.getLastPathSegment()});
                uri = Contract.ContentUri.buildGenericListUri(uri.getAuthority());
                break;
            case URIID_ITEMS:
                rows = db.update("item", values, selection, selectionArgs);
                break;
            case URIID_ITEM:
                rows = db.update("item", values,
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case URIID_CATEGORIES:
                rows = db.update("categories", values, selection, selectionArgs);
                // Category changes always notify the generic categories URI.
                uri = Contract.ContentUri.buildGenericCategoriesUri(uri.getAuthority());
                break;
            case URIID_CATEGORY:
                rows = db.update("categories", values,
                        "_id=?",
                        new String[]{uri.getLastPathSegment()});
                uri = Contract.ContentUri.buildGenericCategoriesUri(uri.getAuthority());
                break;
            case URIID_CATEGORY_WITH_NAME:
                rows = db.update("categories", values, null, null);
                uri = Contract.ContentUri.buildGenericCategoriesUri(uri.getAuthority());
                break;
            case URIID_ITEM_DETAIL:
                rows = db.update("itemdetail", values, selection, selectionArgs);
                break;
            default:
                // Unmatched URIs return 0 here, so no notification is sent for them.
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
