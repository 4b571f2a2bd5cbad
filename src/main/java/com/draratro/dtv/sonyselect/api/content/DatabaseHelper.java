package com.draratro.dtv.sonyselect.api.content;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draratro.dtv.sonyselect.internal.util.ContextUtil;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton helper for storefront.db. Every version change drops all tables, views and triggers
 * and creates them again, so cached data never survives a version change.
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
    /** Column INDEX of NAME. */
    private static final int COLUMN_INDEX_OF_NAME = 1;

    /** Database name. */
    private static final String NAME = "storefront.db";

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Database version.
     */
    private static final int VERSION = 30;

    /**
     * SQL statement to create categories table.
     */
    private static final String SQL_CREATE_TABLE_CATEGORY = "CREATE TABLE categories (_id INTEGER PRIMARY KEY, name TEXT, categoriesEtag TEXT, register_retry_interval INTEGER NOT NULL DEFAULT 0, register_last_sync INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), last_sync_status TEXT, categoriesUrl TEXT, infoUrl TEXT, pushinfo TEXT, channelMetaUrl TEXT, channelMetaEtag TEXT, channelMetaData TEXT, categoriesMaxAge INTEGER NOT NULL DEFAULT 3600, categoriesLastSync INTEGER NOT NULL DEFAULT (strftime('%s', 'now'))) ";

    /**
     * SQL statement to create the list table.
     */
    private static final String SQL_CREATE_TABLE_LIST = "CREATE TABLE list (_id INTEGER PRIMARY KEY, key TEXT, name TEXT, tracking_name TEXT, description TEXT, images TEXT, etag TEXT, tags TEXT, types TEXT, max_age INTEGER NOT NULL DEFAULT 600, last_sync INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), status TEXT DEFAULT 'ready', display_order INTEGER NOT NULL DEFAULT 1000)";

    /**
     * SQL statement to create the item table.
     */
    private static final String SQL_CREATE_TABLE_ITEM = "CREATE TABLE item (_id INTEGER PRIMARY KEY, jsonItem TEXT, itemType TEXT)";

    /**
     * SQL statement to create the item detail table.
     */
    private static final String SQL_CREATE_TABLE_ITEM_DETAIL = "CREATE TABLE itemdetail (_id INTEGER PRIMARY KEY, jsonItemDetail TEXT, itemType TEXT, etag TEXT, url TEXT, max_age INTEGER NOT NULL DEFAULT 600,last_sync INTEGER NOT NULL DEFAULT (strftime('%s', 'now')))";

    /**
     * SQL statement to create the itemlist map table.
     */
    private static final String SQL_CREATE_TABLE_ITEM_LIST_MAP = "CREATE TABLE itemlistmap (list_id INTEGER, item_id INTEGER, display_order INTEGER NOT NULL DEFAULT 1000)";

    /**
     * SQL statement to create the item handler table.
     */
    private static final String SQL_CREATE_TABLE_ITEM_HANDLER = "CREATE TABLE itemhandler (_id INTEGER PRIMARY KEY, itemType TEXT, itemHandler BLOB)";

    /**
     * SQL statement to create the trigger to delete info in the tables related to a
     * corresponding deleted list.
     */
    private static final String SQL_CREATE_TRIGGER_DEL_LIST = "CREATE TRIGGER trigger_delete_list AFTER DELETE ON list BEGIN DELETE FROM itemlistmap WHERE list_id = OLD._id; DELETE FROM item WHERE _id NOT IN (SELECT DISTINCT item_id FROM itemlistmap); END";


    /**
     * SQL statement to create the trigger to update the last sync value when the list table is
     * updated.
     */
    private static final String SQL_CREATE_TRIGGER_UPD_LIST = "CREATE TRIGGER trigger_update_list AFTER UPDATE ON list BEGIN UPDATE list  SET last_sync = strftime('%s', 'now')  WHERE _id = OLD._id; END";

    /**
     * SQL statement to create the trigger to update the last sync value when the item detail table
     * is updated.
     */
    private static final String SQL_CREATE_TRIGGER_ITEM_DETAIL = "CREATE TRIGGER trigger_update_itemdetail AFTER UPDATE ON itemdetail BEGIN UPDATE itemdetail  SET last_sync = strftime('%s', 'now')  WHERE _id = OLD._id; END";

    /**
     * SQL statement to create the trigger to update the last sync value of category table when
     * update OF MAX age value.
     */
    private static final String SQL_CREATE_TRIGGER_CATEGORY = "CREATE TRIGGER trigger_update_categories AFTER UPDATE OF categoriesMaxAge ON categories BEGIN UPDATE categories  SET categoriesLastSync = strftime('%s', 'now')  WHERE _id = OLD._id; END";

    /**
     * SQL statement to create the trigger to update the last sync value of category table when
     * update of retry interval value.
     */
    private static final String SQL_CREATE_TRIGGER_CATEGORY_REGISTER = "CREATE TRIGGER trigger_update_categories_for_register_last_sync AFTER UPDATE OF register_retry_interval ON categories BEGIN UPDATE categories  SET register_last_sync = strftime('%s', 'now')  WHERE _id = OLD._id; END";

    /**
     * Time expression string for current date time. Stored in seconds.
     */
    public static final String SYNC_TIME = "strftime('%s', 'now')";

    /** Static single instance reference. */
    private static DatabaseHelper sSingleton = null;

    /**
     * Constructor.
     *
     * @param applicationContext
     *            the application {@link Context}.
     */
    private DatabaseHelper(Context applicationContext)
    {
        // The database file's location comes from ContextUtil, not directly from the given
        // context.
        super(ContextUtil.getStorageContextForDatabase(applicationContext, NAME), NAME, null, VERSION);
    }

    /**
     * Clears all the tables and triggers from the database.
     *
     * @param db
     *            the instance of the database to be cleared.
     * @throws SQLException
     *             if an error has occurred while clearing the database.
     */
    private void clearDatabase(SQLiteDatabase db) throws SQLException
    {
        // Only tables, views and triggers are dropped; indexes are not in the list.
        String[] selectArgs = new String[] { "table", "view", "trigger" };
        Cursor c = null;
        try
        {
            c = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN (?, ?, ?)",
                    selectArgs);
            if (c != null && c.moveToFirst())
            {
                do
                {
                    // Dropping a table also drops its triggers, so trigger rows read here may
                    // already be gone; IF EXISTS keeps those drops from failing. An error is only
                    // logged here, and any object left behind then makes setupDatabase fail and
                    // the whole reset roll back.
                    db.execSQL("DROP " + c.getString(c.getColumnIndex("type")) + " IF EXISTS " +
                            c.getString(c.getColumnIndex("name")));
                }
                while (c.moveToNext());
            }
        }
        catch (SQLException e)
        {
            Log.e(LOG_TAG, "Failed clearing database.");
        }
        finally
        {
            Utils.closeSilently(c);
        }
    }

    /**
     * Gets all the column names of a table.
     *
     * @param db
     *            the database instance that contains the target table.
     * @param tableName
     *            the name of the table.
     * @return column names list.
     */
    @NonNull
    public static List<String> getColumnNames(@NonNull SQLiteDatabase db,
                                              @NonNull String tableName) {
        List<String> columns = new ArrayList<String>();

        // Quotes in the table name are doubled to keep it inside the string literal
        try (Cursor cursor = db.rawQuery("PRAGMA table_info('"
                + String.valueOf(tableName).replace("'", "''") + "')",
                null)) {
            // On a cursor before its first row, moveToNext lands on the first row. A table that
            // does not exist returns no rows and gives an empty list.
            if (cursor != null && cursor.moveToNext()) {
                do {
                    columns.add(cursor.getString(COLUMN_INDEX_OF_NAME));
                } while (cursor.moveToNext());
            }
        }
        return columns;
    }

    /**
     * Gets the unique singleton {@link DatabaseHelper} instance.
     *
     * @param context
     *            the application context.
     * @return singleton of {@code DatabaseHelper}.
     */
    public static DatabaseHelper getInstance(Context context)
    {
        // The lock makes concurrent first calls create only one instance. Only the first caller's
        // context is used; later contexts are ignored.
        synchronized (DatabaseHelper.class)
        {
            if (sSingleton == null)
            {
                sSingleton = new DatabaseHelper(context);
            }
        }

        return sSingleton;
    }

    /**
     * Check whether the database of storefront has created or not.
     *
     * @param context
     *            Context
     * @return
     *            true if the database has created, otherwise false.
     */
    public static boolean isDatabaseCreated(Context context)
    {
        Context storageContext = ContextUtil.getStorageContext(context);
        File dbFile = storageContext.getDatabasePath(NAME);
        // This only checks the file and never opens the database, so calling it cannot create one.
        return dbFile.exists();
    }

    /**
     * Creates the tables, views and triggers inside the database.
     *
     * @param db
     *            the instance of the database where the tables and
     *            triggers are going to be created.
     * @throws SQLException
     *             if an error has occurred while creating the database.
     */
    private void setupDatabase(SQLiteDatabase db) throws SQLException
    {
        /* Tables */
        // Categories table
        db.execSQL(SQL_CREATE_TABLE_CATEGORY);

        // list table
        db.execSQL(SQL_CREATE_TABLE_LIST);

        // item table
        db.execSQL(SQL_CREATE_TABLE_ITEM);

        // itemdetail table
        db.execSQL(SQL_CREATE_TABLE_ITEM_DETAIL);

        // itemlistmap table
        db.execSQL(SQL_CREATE_TABLE_ITEM_LIST_MAP);

        // itemhandler table
        db.execSQL(SQL_CREATE_TABLE_ITEM_HANDLER);

        /* Triggers */
        // Trigger to delete info in the related tables when a list is deleted
        db.execSQL(SQL_CREATE_TRIGGER_DEL_LIST);

        // Trigger to update the last synch value when the list table is updated.
        db.execSQL(SQL_CREATE_TRIGGER_UPD_LIST);

        // Trigger to update the last synch value when the item detail value is updated.
        db.execSQL(SQL_CREATE_TRIGGER_ITEM_DETAIL);

        // Trigger to update the last synch value of category value when update
        // of max age value.
        db.execSQL(SQL_CREATE_TRIGGER_CATEGORY);

        // Trigger to update the last synch value of category value when update
        // of retry interval value.
        db.execSQL(SQL_CREATE_TRIGGER_CATEGORY_REGISTER);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        reset(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Overridden because SQLiteOpenHelper's default onDowngrade throws. A downgrade rebuilds
        // the schema the same way an upgrade does.
        reset(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // There is no migration; every upgrade discards all stored data.
        reset(db);
    }

    /**
     * Resets the whole database clearing all its tables and triggers and
     * creates them all over again.
     *
     * @param db
     *            the database that must be reset.
     */
    public void reset(SQLiteDatabase db)
    {
        try
        {
            // Dropping and recreating happen in one transaction, so a failure leaves the previous
            // schema in place. Called from onCreate, onUpgrade or onDowngrade, this nests inside
            // the helper's own transaction, and a failure here rolls back that whole transaction,
            // version change included.
            db.beginTransaction();
            clearDatabase(db);
            setupDatabase(db);
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // Ignored; the transaction is rolled back when it is not marked successful.
        }
        finally
        {
            db.endTransaction();
        }
    }
}
