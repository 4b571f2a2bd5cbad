/*
 * Stores one time per (segment, id, action) key in a single SQLite table, created on first open
 * and dropped and recreated on a version change. Writes go through write, where record replaces an
 * existing time and trackFirstLaunch keeps the first one; the other write methods call record.
 * getActionTime, and getDate through it, reads a time back, or null. One helper is shared per
 * application context.
 */
package session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the time of each (segment, id, action) event (app launches, notifications shown or
 * clicked, offers viewed, ...) in the database "promosDB", for notification targeting to read back.
 */
public class SessionProvider extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "promosDB";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_ACTIONS = "actions";
    public static final String COLUMN_SEGMENT = "segment";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_TIME = "time";

    /**
     * getInstance replaces this shared helper only when it is asked from a different application
     * context.
     */
    private static SessionProvider instance;

    private final Context context;

    private SessionProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * @return the provider of the application that the given context belongs to.
     */
    public static synchronized SessionProvider getInstance(Context context) {
        // Comparing against the application context rather than the caller's context lets an
        // activity and a service share one helper, and holding the application context keeps the
        // helper from holding on to a screen.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionProvider(context.getApplicationContext());
        }
        return instance;
    }

    public static SessionProvider get(Context context) {
        return getInstance(context);
    }

    public static SessionProvider getSession(Context context) {
        return getInstance(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one row per (segment, id, action), which lets the
        // conflict algorithm in write choose between replacing and keeping a time; NOT NULL means
        // a null segment, id or action cannot be stored.
        db.execSQL("CREATE TABLE " + TABLE_ACTIONS + " (" + COLUMN_SEGMENT + " TEXT NOT NULL, "
                + COLUMN_ID + " TEXT NOT NULL, " + COLUMN_ACTION + " TEXT NOT NULL, "
                + COLUMN_TIME + " INTEGER NOT NULL, PRIMARY KEY (" + COLUMN_SEGMENT + ", "
                + COLUMN_ID + ", " + COLUMN_ACTION + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored time and starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIONS);
        onCreate(db);
    }

    /**
     * Stores the time of an event, replacing the time stored before for the same event.
     */
    public void record(String segment, String id, String action, long time) {
        // REPLACE deletes the row for an existing key and inserts it again, so recording 100 and
        // then 200 leaves 200.
        write(segment, id, action, time, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the time of an event only when none is stored yet.
     */
    public void trackFirstLaunch(String segment, String id, String action, long time) {
        // IGNORE leaves an existing row untouched, so calling with 100 and then 200 keeps 100.
        write(segment, id, action, time, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void trackLastLaunch(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void recordAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void recordTargetAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void trackTargetAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void trackEvent(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void logEvent(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void logAppEvent(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void logNotificationEvent(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void logTargetAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void addTargetAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void updateTargetAction(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    public void setActionTime(String segment, String id, String action, long time) {
        record(segment, id, action, time);
    }

    /**
     * @return the stored time of the event, or null when it was never recorded.
     */
    public Long getActionTime(String segment, String id, String action) {
        // The key values are bound as selection arguments instead of being joined into the SQL,
        // and try-with-resources closes the cursor on every path.
        try (Cursor cursor = getReadableDatabase().query(TABLE_ACTIONS, new String[]{COLUMN_TIME},
                COLUMN_SEGMENT + " = ? AND " + COLUMN_ID + " = ? AND " + COLUMN_ACTION + " = ?",
                new String[]{segment, id, action}, null, null, null)) {
            // The primary key allows at most one matching row; an empty cursor gives null, which
            // callers must check before unboxing.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    public Long getDate(String segment, String id, String action) {
        return getActionTime(segment, id, action);
    }

    /**
     * SQLiteOpenHelper caches the writable database after the first open, and that first open
     * creates or upgrades the table.
     */
    private void write(String segment, String id, String action, long time, int conflictAlgorithm) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SEGMENT, segment);
        values.put(COLUMN_ID, id);
        values.put(COLUMN_ACTION, action);
        values.put(COLUMN_TIME, time);
        getWritableDatabase().insertWithOnConflict(TABLE_ACTIONS, null, values, conflictAlgorithm);
    }
}
