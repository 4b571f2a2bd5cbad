package com.draratro.dtv.sonyselect.api.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Static helpers that read storefront data through the content resolver and the local database;
 * the private constructor keeps it from being instantiated.
 */
public final class DatabaseConnection
{
    /**
     * Capability for 4K content
     */
    public static final String CAPABILITY_4K = "4K";

    /** TAG for logging purposes. */
    private static final String LOG_TAG = DatabaseConnection.class.getName();

    /** Constructor. */
    private DatabaseConnection()
    {
    }

    /**
     * Returns "" when channelID is empty, no row matches or the query throws SQLException. A row
     * whose categoriesUrl column is NULL yields null instead.
     */
    public static String getCategoriesUrl(Context context, String channelID)
    {
        Cursor c = null;
        String categoriesUrl = "";
        try
        {
            if (Utils.isAnyEmpty(channelID))
            {
                return categoriesUrl;
            }

            Uri uri = Contract.ContentUri.buildGenericCategoriesUri(channelID);
            String[] columns = new String[] { "categoriesUrl" };

            c = context.getContentResolver().query(uri, columns, null, null, null);
            if (Utils.isEmpty(c) || !c.moveToFirst())
            {
                return categoriesUrl;
            }

            categoriesUrl = c.getString(c.getColumnIndex("categoriesUrl"));
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, "Failed getting Categories Url. ");
        }
        finally
        {
            Utils.closeSilently(c);
        }
        return categoriesUrl;
    }


    /**
     * Builds a map from item type to handler for the types in itemTypeList, reading every row of
     * the itemhandler table. itemTypeList must not be null once the table has rows. If two rows
     * share an itemType, the later row wins.
     */
    private static Map<String, ItemHandler> getItemHandlerMap(Context context, List <String> itemTypeList)
    {
        Map<String, ItemHandler> map = new HashMap<String, ItemHandler>();

        String[] itemHandlerColumns = new String[] {
                "_id",
                "itemType",
                "itemHandler" };

        // Opening the writable database may run onCreate or onUpgrade, and both of those rebuild
        // every table empty.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        try (Cursor itemHandlersCursor = db.query(
                        "itemhandler",
                        itemHandlerColumns, null, null, null, null, null))
        {
            if (itemHandlersCursor.moveToFirst())
            {
                do
                {
                    String key = itemHandlersCursor.getString(itemHandlersCursor
                            .getColumnIndex("itemType"));
                    // Rows for types the caller did not ask for are skipped without being
                    // deserialized.
                    if (itemTypeList.contains(key))
                    {
                        byte[] data = itemHandlersCursor.getBlob(itemHandlersCursor
                                .getColumnIndex("itemHandler"));
                        // Handlers are stored as serialized objects
                        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                ObjectInputStream ois = new ObjectInputStream(bais))
                        {
                            // A blob that fails to deserialize or cast leaves its type out of the
                            // map, so items of that type later parse to null.
                            ItemHandler value = (ItemHandler) ois.readObject();
                            map.put(key, value);
                        }
                        catch (ClassNotFoundException | IOException e)
                        {
                            Log.e(LOG_TAG, e.toString());
                        }
                    }

                }
                while (itemHandlersCursor.moveToNext());
            }
        }

        return map;
    }

    /**
     * Returns null when channelID is empty, no row matches, the query fails or the stored JSON is
     * empty.
     */
    public static PushInfo getPushInfo(Context context, String channelID)
    {
        String jsonString = "";
        PushInfo pushInfo;

        if (!Utils.isAnyEmpty(channelID))
        {
            Uri uri = Contract.ContentUri.buildGenericCategoriesUri(channelID);
            String[] columns = new String[] { "pushinfo" };

            ContentResolver contentResolver = context.getContentResolver();
            try (Cursor c = contentResolver.query(uri, columns, null, null, null))
            {
                if (!Utils.isEmpty(c) && c.moveToFirst())
                {
                    jsonString = c.getString(c.getColumnIndex("pushinfo"));
                }
            }
            catch (SQLException e)
            {
                Log.e(LOG_TAG, "Failed getting PushInfo. ");
            }
        }

        Gson gson = new Gson();
        // The JSON is parsed outside the try block, so a parse error here is not caught in this
        // method.
        pushInfo = !TextUtils.isEmpty(jsonString) ? gson.fromJson(jsonString, PushInfo.class) : null;

        return pushInfo;
    }

    /**
     * Check whether or not data is from the packaged file for a specified
     * category.
     *
     * @param context
     *            Context
     * @param categoryId
     *            a category ID
     * @return
     *            true if data is from a file, otherwise false
     */
    public static boolean isDataFromFile(@NonNull Context context, @NonNull String categoryId)
    {
        // Despite the parameter name, the category ID is passed as the channel ID.
        String categoriesUrl = getCategoriesUrl(context, categoryId);

        if (TextUtils.isEmpty(categoriesUrl))
        {
            return false;
        }

        try
        {
            if (!"localhost".equals(new URL(categoriesUrl).getHost()))
            {
                return false;
            }
        }
        catch (MalformedURLException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Check whether or not base category data have synchronized successfully
     * once for a specified category.
     *
     * @param context
     *            Context
     * @param categoryId
     *            a category ID
     * @return
     *            true if synchronized successfully once, otherwise false
     */
    public static boolean isSyncSuccessed(@NonNull Context context, @NonNull String categoryId)
    {
        // Checked first, so a missing database file answers false without querying.
        if (!DatabaseHelper.isDatabaseCreated(context))
        {
            return false;
        }

        Uri uri = Contract.ContentUri.buildGenericCategoriesUri(categoryId);
        String[] columns = new String[] { "categoriesUrl" };

        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor c = contentResolver.query(uri, columns, null, null, null))
        {
            if (Utils.isEmpty(c) || !c.moveToFirst())
            {
                return false;
            }

            String categoriesUrl = c.getString(c.getColumnIndex("categoriesUrl"));
            if (TextUtils.isEmpty(categoriesUrl))
            {
                return false;
            }

            // A localhost URL marks bundled data, which does not count as a successful sync. This
            // check queries the same row a second time.
            if (isDataFromFile(context, categoryId))
            {
                return false;
            }
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, "Failed getting Categories Url. ");
            return false;
        }

        return true;
    }

    /**
     * Parses all the items from the given cursor.
     *
     * @param cursor
     *            the cursor that retrieves items
     * @return the list of items
     */
    public static List<Object> parseAllDefaultItems(Cursor cursor)
    {
        // An item is left out of the list when parsing it returns null.
        List<Object> allItems = new ArrayList<Object>();

        if (cursor == null)
        {
            return allItems;
        }

        // The caller's cursor position is saved here and restored after the loop.
        int currentPosition = cursor.getPosition();
        if (cursor.moveToFirst())
        {
            do
            {
                Object item = parseCurrentDefaultItem(cursor);
                if (item != null)
                {
                    allItems.add(item);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.moveToPosition(currentPosition);

        return allItems;
    }


    /**
     * Parses all the items from the given cursor.
     *
     * @param cursor
     *            the cursor that retrieves items
     * @param context
     *            the context used for getting item handler.
     * @return the list of items
     */
    public static List parseAllItems(Cursor cursor, List <String> itemTypeList, Context context)
    {
        List<Object> allItems = new ArrayList<Object>();

        if (cursor == null)
        {
            return allItems;
        }

        // The handler map is read once per call and shared by every row.
        Map<String, ItemHandler> map = getItemHandlerMap(context, itemTypeList);

        int currentPosition = cursor.getPosition();
        if (cursor.moveToFirst())
        {
            do
            {
                // Rows whose type has no handler in the map parse to null and are dropped.
                Object item = parseItem(cursor, map);
                if (item != null)
                {
                    allItems.add(item);
                }
            }
            while (cursor.moveToNext());
        }
        cursor.moveToPosition(currentPosition);

        return allItems;
    }

    /**
     * Parses all the item details from the given cursor.
     *
     * @param cursor
     *            the cursor that retrieves item details
     * @param context
     *            the context used for getting item handler.
     * @return the list of item details
     */
    public static List<Object> parseAllItemDetails(Cursor cursor, List <String> itemTypeList, Context context)
    {
        List<Object> allItemDetails = new ArrayList<Object>();

        if (cursor != null)
        {
            // The cursor is never touched when it is null, and the result is then an empty list.
            Map<String, ItemHandler> map = getItemHandlerMap(context, itemTypeList);

            int currentPosition = cursor.getPosition();
            if (cursor.moveToFirst())
            {
                do
                {
                    Object item = parseItemDetail(cursor, map);
                    if (item != null)
                    {
                        allItemDetails.add(item);
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.moveToPosition(currentPosition);
        }

        return allItemDetails;
    }

    /**
     * Parses all item lists to retrieve meta data.
     *
     * @param cursor
     *            the cursor that retrieve item lists
     *
     * @return the list of item lists
     */
    public static ItemListInfo[] parseAllItemLists(Cursor cursor)
    {
        ArrayList<ItemListInfo> allItemLists = new ArrayList<ItemListInfo>();

        if (cursor != null)
        {
            int currentPosition = cursor.getPosition();
            if (cursor.moveToFirst())
            {
                do
                {
                    // Every row is added; unlike the item parsers, nothing here is filtered out.
                    ItemListInfo itemListInfo = new ItemListInfo(cursor);
                    allItemLists.add(itemListInfo);
                }
                while (cursor.moveToNext());
            }

            cursor.moveToPosition(currentPosition);
        }

        return ( allItemLists.isEmpty() ) ? (new ItemListInfo[0]) : allItemLists.toArray(new ItemListInfo[allItemLists.size()]);
    }

    /**
     * Parses the current item.
     *
     * @param cursor
     *            the cursor that retrieves the current item
     * @return the current item
     */
    public static Object parseCurrentDefaultItem(Cursor cursor)
    {
        if (Utils.isEmpty(cursor))
        {
            return null;
        }

        Object itemObject;
        String data = null;
        int columnIndex = cursor.getColumnIndex("jsonItem");
        if (columnIndex >= 0)
        {
            data = cursor.getString(columnIndex);
        }

        // Default parsing always targets ItemBase, whatever the row's itemType is. A missing
        // jsonItem column passes null data to the parser.
        DefaultHandler<ItemBase> mParser = new DefaultHandler<ItemBase>(ItemBase.class);
        itemObject = mParser.parseItem(data);
        return itemObject;
    }

    /**
     * Parses the current item detail.
     *
     * @param cursor
     *            the cursor that retrieves the current item
     * @return the current item detail
     */
    public static Object parseCurrentDefaultItemDetail(Cursor cursor)
    {
        if (Utils.isEmpty(cursor))
        {
            return null;
        }

        Object itemDetailObject;
        String data = null;
        int columnIndex = cursor.getColumnIndex("jsonItemDetail");
        if (columnIndex >= 0)
        {
            data = cursor.getString(columnIndex);
        }

        DefaultHandler<ItemBase> mParser = new DefaultHandler<ItemBase>(ItemBase.class);
        itemDetailObject = mParser.parseItem(data);
        return itemDetailObject;
    }

    /**
     * Parses the current item.
     *
     * @param cursor
     *            the cursor that retrieves the current item
     * @param context
     *            the context used for getting item handler.
     * @return the current item
     */
    public static Object parseCurrentItem(Cursor cursor, List <String> itemTypeList, Context context)
    {
        // This reads the whole itemhandler table on every call.
        Map<String, ItemHandler> map = getItemHandlerMap(context, itemTypeList);

        return parseItem(cursor, map);
    }

    /**
     * Parses the current item detail.
     *
     * @param cursor
     *            the cursor that retrieves the current item detail
     * @param context
     *            the context used for getting item handler.
     * @return the current item detail
     */
    public static Object parseCurrentItemDetail(Cursor cursor, List <String> itemTypeList, Context context)
    {
        Map<String, ItemHandler> map = getItemHandlerMap(context, itemTypeList);

        return parseItemDetail(cursor, map);
    }

    /**
     * Parses the current item to retrieve meta data.
     *
     * @param cursor
     *            the cursor that retrieve an Item List
     *
     * @return the current item list info
     */
    public static ItemListInfo parseCurrentItemList(Cursor cursor)
    {
        if (cursor != null)
        {
            // A cursor already on a row is used as is; a null cursor is passed straight to
            // ItemListInfo.
            if (cursor.isBeforeFirst() || cursor.isAfterLast())
            {
                cursor.moveToFirst();
            }
        }

        return new ItemListInfo(cursor);
    }

    /**
     * Parses the item
     *
     * @param cursor
     *            the cursor that retrieves the current item
     * @param map
     *            the item handlers used for parsing.
     * @return the current item
     */
    private static Object parseItem(Cursor cursor, Map<String, ItemHandler> map)
    {
        if (Utils.isEmpty(cursor))
        {
            return null;
        }

        // A missing itemType column gives a null type, which only matches a handler stored under a
        // null key.
        int columnIndex = cursor.getColumnIndex("itemType");
        String itemType = (columnIndex >= 0) ? cursor.getString(columnIndex) : null;

        columnIndex = cursor.getColumnIndex("jsonItem");
        String jsonItem = (columnIndex >= 0) ? cursor.getString(columnIndex) : null;

        Object itemObject = null;
        if (!Utils.isEmpty(map))
        {
            ItemHandler handler = map.get(itemType);
            if (handler != null)
            {
                itemObject = handler.parseItem(jsonItem);
            }
        }
        return itemObject;
    }

    /**
     * Parses the current item detail.
     *
     * @param cursor
     *            the cursor that retrieves the current item detail
     * @param map
     *            the item handlers used for parsing.
     * @return the current item detail
     */
    private static Object parseItemDetail(Cursor cursor, Map<String, ItemHandler> map)
    {
        if (Utils.isEmpty(cursor))
        {
            return null;
        }

        int columnIndex = cursor.getColumnIndex("itemType");
        String itemType = (columnIndex >= 0) ? cursor.getString(columnIndex) : null;

        columnIndex = cursor.getColumnIndex("jsonItemDetail");
        String jsonItemDetail = (columnIndex >= 0) ? cursor.getString(columnIndex) : null;

        Object itemDetailObject = null;
        if (!Utils.isEmpty(map))
        {
            ItemHandler handler = map.get(itemType);
            if (handler != null)
            {
                itemDetailObject = handler.parseItem(jsonItemDetail);
            }
        }
        return itemDetailObject;

    }

    /**
     * Parses the metadata prepared for given channel.
     *
     * @param cursor
     *            the cursor that retrieves the channel metadata
     * @return the metadata
     */
    public static <T> List<T> parseMetaData(Cursor cursor, Class<T[]> clazz)
    {
        List<T> metadata = new ArrayList<T>();

        // An empty cursor gives null, while a missing column or unparsable JSON gives an empty
        // list, so callers must handle both.
        if (Utils.isEmpty(cursor))
        {
            return null;
        }

        if (cursor.isBeforeFirst() || cursor.isAfterLast())
        {
            cursor.moveToFirst();
        }

        int columnIndex = cursor.getColumnIndex("channelMetaData");
        if (columnIndex < 0)
        {
            return metadata;
        }

        String jsonString = cursor.getString(columnIndex);
        try
        {
            T[] metaDatObjects = new Gson().fromJson(jsonString, clazz);
            if (metaDatObjects != null)
            {
                // Arrays.asList returns a fixed-size list, so add and remove throw
                // UnsupportedOperationException, unlike the empty ArrayList fallback.
                metadata = Arrays.asList(metaDatObjects);
            }
        }
        catch (JsonParseException ex)
        {
            Log.e(LOG_TAG, "Couldn't parse Metadata");
        }

        return metadata;
    }

    public static void reset(Context context, String channelId)
    {
        // Does nothing when no reset URI can be built for channelId.
        Uri tableUri = Contract.ContentUri.buildResetUri(channelId);
        if (tableUri != null)
        {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(tableUri, null, null);
        }
    }
}
