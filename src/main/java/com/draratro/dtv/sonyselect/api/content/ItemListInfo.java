/*
 * Final snapshot of one content list's metadata, built from a cursor row, from explicit values, or
 * as a bare valid/invalid marker. Each constructor assigns every field, falling back to id and
 * display order -1, a last-sync time of now in epoch seconds, and null text. The cursor
 * constructor also decodes the images and tags columns from JSON with Gson.
 */
package com.draratro.dtv.sonyselect.api.content;

import android.database.Cursor;
import android.text.TextUtils;

import com.draratro.dtv.sonyselect.internal.util.CursorUtils;

import java.util.List;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

public final class ItemListInfo {
    /**
     * Default freshness window in seconds, used when the cursor lacks max_age or the info is
     * invalid.
     */
    public static final int ITEM_DEFAULT_MAX_AGE = 600;// 600 sec
    public final boolean valid;
    public final String eTag;
    public final long id;
    public final long lastSyncEpoch;
    public final String status;
    public final String trackingName;
    public final String key;
    public final String description;
    public final List<ItemBase.Image> images;
    public final long maxAge;
    public final String title;
    public final String types;
    public final long displayOrder;
    /**
     * Divisor turning milliseconds into epoch seconds, e.g. 5,250 ms gives 5 s.
     */
    public final static long LONG_THOUSAND = 1000L;
    public final String[] tags;

    public ItemListInfo(Cursor c) {
        boolean valid = true;
        // A null or empty cursor yields an invalid info with all defaults; otherwise tags are read
        // straight from the current row, so the cursor must already sit on the wanted row.
        if (c == null || c.getCount() == 0) {
            valid = false;
        }
        this.valid = valid;
        if (this.valid) {
            this.eTag = CursorUtils.getString(c, "etag", null);
            this.id = CursorUtils.getLong(c, "_id", -1L);
            this.key = CursorUtils.getString(c, "key", null);
            // A missing last_sync counts as synced now, in seconds, the same unit as max_age.
            this.lastSyncEpoch = CursorUtils.getLong(c, "last_sync", System
                    .currentTimeMillis() / LONG_THOUSAND);
            this.maxAge = CursorUtils.getInt(c, "max_age", ITEM_DEFAULT_MAX_AGE);
            this.trackingName = CursorUtils.getString(c, "tracking_name", null);
            this.description = CursorUtils.getString(c, "description", null);
            Gson g = new Gson();
            String imageStr = CursorUtils.getString(c, "images", null);
            // The TypeToken keeps the List<Image> element type that erasure would drop; a null or
            // empty column leaves images null, not an empty list.
            this.images = (!TextUtils.isEmpty(imageStr)) ? g.<List<ItemBase.Image>>fromJson(imageStr,
                    new TypeToken<List<ItemBase.Image>>() {
                    }.getType()) : null;

            // A missing tags column gives null tags; when present, its value is parsed as a JSON
            // string array.
            int index = c.getColumnIndex("tags");
            this.tags = (index >= 0) ? g.fromJson(c.getString(index), String[].class) : null;
            this.status = CursorUtils.getString(c, "status", null);
            this.title = CursorUtils.getString(c, "name", null);
            this.types = CursorUtils.getString(c, "types", null);
            this.displayOrder = CursorUtils.getLong(c, "display_order", -1L);
        } else {
            // These match the defaults the valid path uses for missing columns.
            this.types = null;
            this.title = null;
            this.status = null;
            this.trackingName = null;
            this.key = null;
            this.eTag = null;
            this.tags = null;
            this.description = null;
            this.images = null;
            this.lastSyncEpoch = System.currentTimeMillis() / LONG_THOUSAND;
            this.maxAge = ITEM_DEFAULT_MAX_AGE;
            this.id = -1L;
            this.displayOrder = -1L;
        }
    }

    /**
     * Describes a list not yet stored: no row id or etag, last synced now, and always valid.
     */
    public ItemListInfo(long maxAge, String key, String tracking_name, String name, String types) {
        this.eTag = null;
        this.id = -1L;
        this.key = key;
        this.lastSyncEpoch = System.currentTimeMillis() / LONG_THOUSAND;
        this.maxAge = maxAge;
        this.trackingName = tracking_name;
        this.description = null;
        this.images = null;
        this.tags = null;
        this.status = null;
        this.title = name;
        this.types = types;
        this.valid = true;
        this.displayOrder = -1L;
    }

    /**
     * Marker carrying only validity; maxAge is 0 here rather than the 600-second default.
     */
    public ItemListInfo(boolean valid) {
        this.eTag = null;
        this.id = -1L;
        this.key = null;
        this.lastSyncEpoch = System.currentTimeMillis() / LONG_THOUSAND;
        this.maxAge = 0L;
        this.trackingName = null;
        this.description = null;
        this.images = null;
        this.tags = null;
        this.status = null;
        this.title = null;
        this.types = null;
        this.valid = valid;
        this.displayOrder = -1L;
    }
}
