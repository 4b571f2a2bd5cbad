/*
 * Keeps the local SQLite schema and stored item handlers in step with the handlers supplied for
 * sync, working on the writable database from the DatabaseHelper singleton. One method adds any
 * missing per-item-type columns to the item table with ALTER statements. The other stores each
 * handler, serialized as a blob, in the itemhandler table keyed by item type. Both run inside one
 * transaction, log and skip an entry whose ALTER fails or whose handler cannot be serialized, and
 * still commit the rest.
 */
package com.draratro.dtv.sonyselect.internal.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.draratro.dtv.sonyselect.api.content.DatabaseHelper;
import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * DBアクセス処理.
 */
public class SyncDao {

    /**
     * ログ用Tag.
     */
    private static final String LOG_TAG = SyncDao.class.getName();
    /**
     * Used only to fetch the DatabaseHelper singleton, through which each call opens the writable
     * database.
     */
    private final Context mContext;

    /**
     * コンストラクタ.
     *
     * @param context context.
     */
    public SyncDao(Context context) {
        mContext = context;
    }

    /**
     * ItemHandlerをbyte配列に変換する.
     *
     * @param handler ItemHandler
     * @return byte配列
     * @throws IOException シリアライズ時の例外
     */
    private byte[] itemHandlerToByteArray(ItemHandler handler) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
            // Uses standard Java serialization, so the handler and everything it references must
            // be Serializable; otherwise writeObject throws an IOException
            // (NotSerializableException) that the caller catches.
            objectOutputStream.writeObject(handler);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * Adds one column to the item table for each entry of each handler's alter-column map, named
     * itemType_columnName with the map value as its SQL type, and skips names the table already
     * has. It returns without touching the database when the map or serviceId is empty. Example:
     * type video with {duration: INTEGER} yields ALTER TABLE item ADD COLUMN video_duration
     * INTEGER; unless video_duration already exists.
     */
    public void checkAlterItemColumn(String serviceId, Map<String, ItemHandler> itemHandlerMap) {
        if (Utils.isEmpty(itemHandlerMap) || Utils.isAnyEmpty(serviceId)) {
            return;
        }

        List<String> notAlterList = new ArrayList<>();
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Column names are read once, before the loop, so the existence check compares against the
        // schema as it was on entry.
        List<String> itemColumnNameList = DatabaseHelper.getColumnNames(db, "item");

        // ALTER可能なカラムを取得する。
        for (Map.Entry<String, ItemHandler> mapElement : itemHandlerMap.entrySet()) {
            String itemType = mapElement.getKey();

            Map<String, String> alterColumnMap = mapElement.getValue().getAlterColumnInfo();
            if (Utils.isEmpty(alterColumnMap)) {
                continue;
            }
            for (Map.Entry<String, String> element : alterColumnMap.entrySet()) {
                String columnName = element.getKey();
                String columnType = element.getValue();
                // 既にカラムが存在するか確認
                if (itemColumnNameList.contains(mapElement.getKey() + "_" + element.getKey())) {
                    // 存在するいるならCONTINUE
                    continue;
                }
                notAlterList.add("ALTER TABLE item ADD COLUMN " + mapElement.getKey() + "_" + element.getKey()
                        + " " + element.getValue() + ";");
            }
        }

        // トランザクション開始
        try {
            db.beginTransaction();
            // Each ALTER runs on its own and a failure is only logged, so one bad column type does
            // not stop the others; the transaction is still marked successful afterwards.
            for (String alterSql : notAlterList) {
                try {
                    db.execSQL(alterSql);
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "Failed ALTER execSQL. ");
                    e.getMessage();
                }
            }
            // コミット
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed checkAlterItemColumn. ");
            e.getMessage();
        } finally {
            // endTransaction commits if setTransactionSuccessful ran and otherwise rolls back
            // every ALTER applied so far.
            db.endTransaction();
        }
    }

    /**
     * itemHandlerをDBに保存する.
     *
     * @param itemHandlerMap ItemHandlerMap
     */
    public void insertItemHandler(Map<String, ItemHandler> itemHandlerMap) {
        if (Utils.isEmpty(itemHandlerMap)) {
            return;
        }
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // itemTypeがすでに登録されていないか確認
            for (Map.Entry<String, ItemHandler> mapElement : itemHandlerMap.entrySet()) {
                // Looks up the stored row for this item type; the handler is serialized first
                // because the same bytes serve both the comparison and the write.
                try (Cursor cursor = database.query(
                        "itemhandler",
                        new String[]{"itemType", "itemHandler"},
                        "itemType = ?",
                        new String[]{mapElement.getKey()},
                        null,
                        null,
                        null,
                        null)) {
                    byte[] handlerBytes = itemHandlerToByteArray(mapElement.getValue());
                    ContentValues values = new ContentValues();
                    values.put("itemHandler", handlerBytes);
                    if (cursor.moveToFirst()) {
                        // The blob is rewritten only when the fresh bytes differ from the stored
                        // ones, so an unchanged handler causes no write.
                        if (!Arrays.equals(handlerBytes, cursor.getBlob(cursor.getColumnIndex("itemHandler")))) {
                            database.update(
                                    "itemhandler",
                                    values,
                                    "itemType = ?",
                                    new String[]{mapElement.getKey()});
                        }
                    } else {
                        // itemType is set only on insert; an update matches the existing row by
                        // itemType and changes just the blob.
                        values.put("itemType", mapElement.getKey());
                        database.insert("itemhandler", null, values);
                    }
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed insert or update ItemHandler.");
                    e.getMessage();
                }
            }
            // Reached even when some handlers failed to serialize, so the entries that succeeded
            // are committed.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
