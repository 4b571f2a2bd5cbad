/*
 * Writes sync results into the content provider through a ContentResolver, using URIs from
 * Contract.ContentUri and ContentValues built by one ContentValueBuilder. updateCategories upserts
 * the service's categories row and then walks the lists. A modified list is deleted by key and
 * reinserted, and its items are bulk-inserted under the new list id; an unmodified list only gets
 * its order and max age updated. Keys in the previous lastModify map that the new lists lack are
 * deleted afterwards. Category writes are bracketed by a begin-transaction insert and a commit
 * insert sent from a finally block, while smaller methods upsert item details and sync status or
 * reset max_age and etag.
 */
package com.draratro.dtv.sonyselect.internal.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.draratro.dtv.sonyselect.api.content.Contract;
import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.net.SyncInfo;
import com.draratro.dtv.sonyselect.internal.net.TransportModel;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ContentProviderユーティリティ.
 */
public class UpdateUtils {

    /**
     * ログ用Tag.
     */
    private static final String LOG_TAG = UpdateUtils.class.getName();
    /**
     * max_age初期化値.
     */
    private static final int INITIALIZE_MAX_AGE = 0;
    /**
     * etag初期化値.
     */
    private static final String INITIALIZE_ETAG = "";
    /**
     * リストIDの基数.
     */
    private static final int INSERT_ITEM_LIST_ID_RADIX = 10;
    /**
     * Builds every ContentValues row this class writes, except the max_age/etag resets and the
     * sync status, which are filled in inline.
     */
    private final ContentValueBuilder mSyncServerUtil;
    private final ContentResolver mResolver;

    /**
     * コンストラクタ.
     *
     * @param pResolver contentResolver.
     */
    public UpdateUtils(ContentResolver pResolver) {
        this.mSyncServerUtil = new ContentValueBuilder();
        this.mResolver = pResolver;
    }

    /**
     * カテゴリーに対するmax_age/etagの初期化.
     *
     * @param serviceId サービスID
     */
    private void initializeMaxAgeAndEtagForCategories(String serviceId) {
        ContentValues values = new ContentValues();
        values.put("categoriesMaxAge", INITIALIZE_MAX_AGE);
        values.put("categoriesEtag", INITIALIZE_ETAG);
        Uri uri = Contract.ContentUri.buildCategoriesWithNameUri(serviceId);
        mResolver.update(uri, values, null, null);
    }

    /**
     * リストに対するmax_age/etagの初期化.
     *
     * @param serviceId サービスID
     */
    private void initializeMaxAgeAndEtagForList(String serviceId) {
        ContentValues values = new ContentValues();
        values.put("max_age", INITIALIZE_MAX_AGE);
        values.put("etag", INITIALIZE_ETAG);
        Uri uri = Contract.ContentUri.buildGenericListUri(serviceId);
        mResolver.update(uri, values, null, null);
    }

    /**
     * Bulk-inserts all items of one list under that list's items URI. listId is the row id
     * returned by updateChangedList, parsed in base 10, so a non-numeric id throws
     * NumberFormatException. Returns early when serviceId, listId or items is empty.
     */
    private void insertItems(String serviceId, String listId, List<TransportModel.Categories.Items.Item> items,
            Map<String, ItemHandler> itemHandlerMap) throws IOException {
        if (Utils.isAnyEmpty(serviceId, listId) || Utils.isEmpty(items)) {
            return;
        }
        Uri uri = Contract.ContentUri.buildItemsForListUri(serviceId, Long.valueOf(listId, INSERT_ITEM_LIST_ID_RADIX));
        ContentValues[] values = mSyncServerUtil.buildForItems(itemHandlerMap, items);
        mResolver.bulkInsert(uri, values);
    }

    /**
     * アップデート後、削除されたリストを取得しremoveする.
     *
     * @param serviceId     サービスID
     * @param oldLastModify 前のlastModify
     */
    private void removeDeletedLists(String serviceId, Map<String, SyncInfo> oldLastModify) {
        if (Utils.isAnyEmpty(serviceId) || oldLastModify == null) {
            return;
        }
        Uri uri = Contract.ContentUri.buildGenericListUri(serviceId);
        // Every key still in the map is one the server no longer sent, so its list row is deleted
        // by matching the key column.
        for (Map.Entry<String, SyncInfo> element : oldLastModify.entrySet()) {
            String[] slectionArgs = new String[]{
                    element.getKey()
            };
            mResolver.delete(uri, "key=?", slectionArgs);
        }
    }

    /**
     * Replaces one modified list: deletes the existing row for the category key, inserts a fresh
     * row built with the given position, and returns the last path segment of the inserted URI as
     * the list id. Returns an empty string when serviceId or category is missing or when the
     * insert returns no URI.
     */
    private String updateChangedList(String serviceId, TransportModel.Categories.Category category, int position) {
        if (Utils.isAnyEmpty(serviceId) || category == null) {
            return "";
        }
        ContentValues values = mSyncServerUtil.buildForList(category, position);
        Uri itemUri = Contract.ContentUri.buildListWithKeyUri(serviceId, category.getKey());
        if (itemUri != null) {
            mResolver.delete(itemUri, null, null);
        }
        Uri uri = Contract.ContentUri.buildGenericListUri(serviceId);
        Uri itemsUri = mResolver.insert(uri, values);
        if (itemsUri != null) {
            return itemsUri.getLastPathSegment();
        }
        return "";
    }

    /**
     * updateLists.
     *
     * @param serviceId サービスID
     * @param lists     lists
     * @param lastModify 前のlastModify
     * @param itemHandler handler
     * @throws IOException EI
     */
    private void updateLists(String serviceId, List<TransportModel.Categories.Category> lists,
            Map<String, SyncInfo> lastModify, Map<String, ItemHandler> itemHandler) throws IOException {
        if (Utils.isAnyEmpty(serviceId) || lists == null) {
            return;
        }
        // Works on a copy so the caller's map is left unchanged; keys are removed as lists arrive,
        // and whatever remains counts as deleted. lastModify must not be null, since the HashMap
        // copy constructor rejects null.
        Map<String, SyncInfo> oldLastModify = new HashMap<>(lastModify);
        for (TransportModel.Categories.Category category : lists) {
            if (category.isModified()) {
                // Example: a modified category with order 2 has its row recreated at position 2,
                // and the returned id, say 17, is the list under which its items are inserted.
                String listId = updateChangedList(serviceId, category, category.getOrder());
                if (category.getItems() != null) {
                    insertItems(serviceId, listId, category.getItems().getItems(), itemHandler);
                }
            } else {
                updateUnchangedListOrder(serviceId, category, category.getOrder());
            }
            // The key is removed here for modified and unmodified lists alike, which keeps it out
            // of removeDeletedLists.
            oldLastModify.remove(category.getKey());
        }
        removeDeletedLists(serviceId, oldLastModify);
    }

    /**
     * updateUnchangedListOrder.
     *
     * @param serviceId サービスID
     * @param category category
     * @param order order
     */
    private void updateUnchangedListOrder(String serviceId, TransportModel.Categories.Category category, int order) {
        if (Utils.isAnyEmpty(serviceId) || category == null) {
            return;
        }
        // Only the order and the max age taken from the category's items are rewritten; the list's
        // stored items stay as they are.
        ContentValues values = mSyncServerUtil.buildForListKey(category.getKey(), order, category.getItems()
                .getMaxAge());
        Uri itemUri = Contract.ContentUri.buildListWithKeyUri(serviceId, category.getKey());
        mResolver.update(itemUri, values, null, null);
    }

    /**
     * deleteAllItemDetail.
     * @param serviceId サービスID
     */
    public void deleteAllItemDetail(String serviceId) {
        // Deletes every item detail row for the service, with no selection.
        Uri detailUri = Contract.ContentUri.getItemDetailUri(serviceId);
        mResolver.delete(detailUri, null, null);
    }

    /**
     * category/list再登録のためmax_ageとetagを初期化する.
     *
     * @param serviceId サービスID
     */
    public void initializeMaxAgeAndEtag(String serviceId) {
        // maxage/etag再登録
        initializeMaxAgeAndEtagForCategories(serviceId);
        // Both resets are plain updates, so a service with no categories or list rows yet is left
        // as it is and no row is inserted.
        initializeMaxAgeAndEtagForList(serviceId);
    }

    /**
     * updateCategories.
     *
     * @param serviceId サービスID
     * @param categories カテゴリデータ
     * @param lastModify lastModify
     * @param itemHandler handler
     * @throws IOException EI
     */
    public void updateCategories(String serviceId, TransportModel.Categories categories,
            Map<String, SyncInfo> lastModify, Map<String, ItemHandler> itemHandler) throws IOException {
        if (Utils.isEmpty(serviceId) || categories == null || categories.getCategories() == null) {
            return;
        }
        try {
            // The begin-transaction insert comes before any write. The commit insert in finally is
            // sent even if a write or updateLists throws, so the two always come as a pair.
            Uri uri = Contract.ContentUri.buildBeginTransactionUri(serviceId);
            mResolver.insert(uri, new ContentValues());
            Uri categoriesUri = Contract.ContentUri.buildCategoriesWithNameUri(serviceId);
            ContentValues values = mSyncServerUtil.buildForCategories(categories);
            // update returns the number of rows changed; zero means the service has no categories
            // row yet, so the same values are inserted instead.
            int count = mResolver.update(categoriesUri, values, null, null);
            if (count <= 0) {
                Uri insertUri = Contract.ContentUri.buildGenericCategoriesUri(serviceId);
                mResolver.insert(insertUri, values);
            }
            updateLists(serviceId, categories.getCategories(), lastModify, itemHandler);
        } finally {
            Uri uri = Contract.ContentUri.buildCommitUri(serviceId);
            mResolver.insert(uri, new ContentValues());
        }
    }

    /**
     * 登録エラー時のカテゴリ情報を更新する.
     *
     * @param serviceId       SERVICEID
     * @param retryIntervalSec リトライの間隔.
     */
    public void updateCategoriesForRegisterError(String serviceId, long retryIntervalSec) throws IOException {
        // Follows the same begin, upsert and commit sequence as updateCategories, but writes only
        // the values built from the register-error retry interval.
        try {
            Uri categoriesUri = Contract.ContentUri.buildBeginTransactionUri(serviceId);
            mResolver.insert(categoriesUri, new ContentValues());
            Uri uri = Contract.ContentUri.buildCategoriesWithNameUri(serviceId);
            ContentValues values = mSyncServerUtil.buildForCategoriesRegisterError(retryIntervalSec);
            int count = mResolver.update(uri, values, null, null);
            if (count <= 0) {
                Uri insertUri = Contract.ContentUri.buildGenericCategoriesUri(serviceId);
                mResolver.insert(insertUri, values);
            }
        } finally {
            Uri uri = Contract.ContentUri.buildCommitUri(serviceId);
            mResolver.insert(uri, new ContentValues());
        }
    }

    /**
     * updateItem.
     *
     * @param serviceId サービスID
     * @param newItem newItem
     * @param key key
     * @throws IOException EI
     */
    public void updateItem(String serviceId, TransportModel.Categories.Items.ItemDetail newItem, String key)
            throws IOException {
        if (Utils.isEmpty(serviceId) || newItem == null) {
            return;
        }
        Uri uri = Contract.ContentUri.getItemDetailUri(serviceId);
        ContentValues values;
        // An unmodified detail only refreshes its max age; a modified one gets values built from
        // the full detail and the key.
        if (!newItem.isModified()) {
            values = mSyncServerUtil.buildForUpdateMaxAge(newItem.getMaxAge());
        } else {
            values = mSyncServerUtil.buildForUpdateItem(newItem, key);
        }
        final int result = mResolver.update(uri, values, "url = ?", new String[]{
                key
        });
        // No row matched url = key, so the values are inserted as a new detail row.
        if (result <= 0) {
            mResolver.insert(uri, values);
        }
    }

    /**
     * Upserts last_sync_status on the service's categories row: it updates the row, and when no
     * row changes it inserts a categories row holding only this column.
     */
    public void updateSyncStatus(String serviceId, int status) {
        Uri uri = Contract.ContentUri.buildCategoriesWithNameUri(serviceId);
        ContentValues values = new ContentValues();
        values.put("last_sync_status", status);
        int result = mResolver.update(uri, values, null, null);
        if (result <= 0) {
            Uri insertUri = Contract.ContentUri.buildGenericCategoriesUri(serviceId);
            mResolver.insert(insertUri, values);
        }
    }
}
