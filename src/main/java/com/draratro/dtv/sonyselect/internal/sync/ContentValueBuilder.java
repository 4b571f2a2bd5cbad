package com.draratro.dtv.sonyselect.internal.sync;

import android.content.ContentValues;

import com.draratro.dtv.sonyselect.api.content.ItemHandler;
import com.draratro.dtv.sonyselect.internal.net.TransportModel;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Builds ContentValues for the categories, list and item tables.
 */
public class ContentValueBuilder {
    private static final String LOG_TAG = ContentValueBuilder.class.getCanonicalName();

    /**
     * Build for Categories.
     * @param output Categories Model
     * @return ContentValues
     */
    public ContentValues buildForCategories(TransportModel.Categories output) {
        // Keys must match the categories table's column names. QueryUtils reads categoriesEtag,
        // infoUrl, pushinfo, the channelMeta columns and categoriesMaxAge back by these same
        // names.
        final ContentValues values = new ContentValues();
        values.put("categoriesEtag", output.getEtag());
        values.put("categoriesUrl", output.getCategoriesUrl());
        values.put("infoUrl", output.getInfoUrl());
        values.put("pushinfo", output.getPushInfo());
        values.put("channelMetaUrl", output.getChannelMetaUrl());
        values.put("channelMetaEtag", output.getChannelMetaEtag());
        values.put("channelMetaData", output.getChannelMetaData());
        values.put("categoriesMaxAge", output.getMaxAge());

        return values;
    }

    /**
     * Build for Categories error.
     * @param delay delay time(seconds).
     * @return ContentValues
     */
    public ContentValues buildForCategoriesRegisterError(final long delay) {
        // The delay is stored as register_retry_interval, which isRegisterSyncRequired later reads
        // back as the retry interval in seconds.
        ContentValues value = new ContentValues();
        value.put("register_retry_interval", delay);
        return value;
    }

    /**
     * Build for Items Contract.
     * @param handlers item handlers by item type
     * @param output items
     * @return ContentValues
     */
    public ContentValues[] buildForItems(Map<String, ItemHandler> handlers,
            List<TransportModel.Categories.Items.Item> output) {
        // A null item list yields an empty array rather than null, so callers can always iterate
        // the result.
        final ContentValues values[] =
                new ContentValues[(null != output) ? output.size() : 0];

        for (int i = 0; i < values.length; i++) {
            final TransportModel.Categories.Items.Item item = output.get(i);
            values[i] = new ContentValues();
            values[i].put("jsonItem", item.getJsonItemString());
            values[i].put("itemType", item.getItemType());
            // Handler columns are added only when a handler map is present. Otherwise each row
            // carries just jsonItem and itemType.
            if (!Utils.isEmpty(handlers)) {
                setContentValues(handlers, values[i], item);
            }
        }

        return values;
    }

    /**
     * Build for list contract.
     * @param category list contract
     * @param order display order
     * @return ContentValues
     */
    public ContentValues buildForList(TransportModel.Categories.Category category, int order) {
        ContentValues values = new ContentValues();
        // A null category gives empty ContentValues. category.getItems() must be non-null, since
        // etag and max_age are read from it.
        if (category != null) {
            values.put("display_order", order);
            values.put("etag",
                    category.getItems().getEtag());
            values.put("key", category.getKey());
            values.put("max_age",
                    category.getItems().getMaxAge());
            values.put("name", category.getName());
            values.put("tracking_name", category.getTrackingName());
            values.put("description", category.getDescription());
            // When the category has no images, the images key is left out rather than written as
            // null.
            if (category.getJsonImages() != null) {
                values.put("images", category.getJsonImages().toString());
            }
            values.put("tags", category.getTags());
        }
        return values;
    }

    /**
     * Build for list contract with only the list key, display order and max age.
     * @param listKey to set
     * @param order display order
     * @param maxAge item max age
     * @return ContentValues
     */
    public ContentValues buildForListKey(
            final String listKey, int order, int maxAge) {
        // Only key, display order and max age are carried, so an update with these values leaves
        // the other list columns as they are.
        ContentValues values = new ContentValues();
        values.put("key", listKey);
        values.put("display_order", order);
        values.put("max_age", maxAge);

        return values;
    }

    /**
     * Build for updating Item.
     * @param output ItemDetail Model
     * @param url of the UpdateItem endpoint
     * @return ContentValues
     * @throws IOException from set ContentValues.
     */
    public ContentValues buildForUpdateItem(TransportModel.Categories.Items.ItemDetail output, String url)
            throws IOException {

        ContentValues value = new ContentValues();
        value.put("jsonItemDetail",
                output.getJsonItemDetailString());
        value.put("itemType", output.getItemType());
        value.put("etag", output.getEtag());
        value.put("url", url);
        value.put("max_age", output.getMaxAge());

        return value;
    }

    /**
     * Build for updating the max age.
     * @param seconds seconds to update the max age with
     * @return ContentValues
     */
    public ContentValues buildForUpdateMaxAge(long seconds) {
        ContentValues values = new ContentValues();
        values.put("max_age", seconds);
        return values;
    }

    /**
     * Set ContentValues column name and data for update DB.
     * @param handlers handler map
     * @param baseColumnValue Contract.Items Values
     * @param item  json Item Data
     * @return ContentValues.
     */
    public ContentValues setContentValues(Map<String, ItemHandler> handlers,
                                          ContentValues baseColumnValue,
                                          TransportModel.Categories.Items.Item item) {

        // Getting handler of item.
        ItemHandler handler = handlers.get(item.getItemType());
        // Items whose type has no handler keep only their base columns and are returned unchanged.
        if (handler != null) {

            // Get handler value map.
            Map<String, String> handlerValues = handler.updateItemColomn(item.getJsonItemString());

            if (!Utils.isEmpty(handlerValues)) {
                // Set handler values
                for (Map.Entry<String, String> entry: handlerValues.entrySet()) {
                    // Handler columns are prefixed with the item type. For example, type "video"
                    // and key "title" become column "video_title", so two item types can use the
                    // same key without colliding.
                    baseColumnValue.put(item.getItemType() + "_" + entry.getKey(),
                                        handlerValues.get(entry.getKey()));
                }
            }
        } else {
            item.getItemType();
        }

        return baseColumnValue;
    }
}
