/*
 * Pairs a list's metadata with its typed items; validity comes from the metadata alone.
 */
package com.draratro.dtv.sonyselect.api.content;

import java.util.List;

public class ItemList<T extends ItemBase> {
    private final ItemListInfo mItemListInfo;
    private final List<T> mItems;

    public ItemList(ItemListInfo itemListInfo, List<T> items) {
        this.mItemListInfo = itemListInfo;
        this.mItems = items;
    }

    public ItemListInfo getItemListInfo() {
        return this.mItemListInfo;
    }

    public List<T> getItems() {
        return this.mItems;
    }

    /**
     * Only the info flag is read, so an empty or null item list can still count as valid.
     */
    public boolean isValid() {
        return this.mItemListInfo.valid;
    }
}
