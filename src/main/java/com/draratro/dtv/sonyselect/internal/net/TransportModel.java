package com.draratro.dtv.sonyselect.internal.net;

import android.util.Log;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * TransportModel holds model classes for data transport.
 */
public final class TransportModel {

    /**
     * Link relation for a resource's own URL; categories and item lists are matched to each other
     * through it.
     */
    public static final String LINKREL_SELF = "self";

    private static final String LOG_TAG = TransportModel.class.getSimpleName();

    /**
     * Holds nested model classes only and is never instantiated.
     */
    private TransportModel() {

    }

    /**
     * Categories information.
     */
    public static final class Categories {

        /**
         * expire time 3 day.
         */
        public static final int SYNC_LIMIT_TIME = 60 * 60 * 24 * 3;

        /**
         * List of Category information.
         */
        private List<Category> mCategories = new ArrayList<Category>();

        /**
         * Indicates whether the data was modified.
         */
        private boolean mModified = true;

        /**
         * Etag for Categories.
         */
        private String mEtag;

        /**
         * Max value of max-age.
         */
        private int mMaxAge;

        /**
         * Push information.
         */
        private String mPushInfo;

        /**
         * Categories URL.
         */
        private String mCategoriesUrl;

        /**
         * Info URL.
         */
        private String mInfoUrl;

        /**
         * ChannelMeta data.
         */
        private String mChannelMetaData;

        /**
         * ChannelMeta Etag.
         */
        private String mChannelMetaEtag;

        /**
         * ChannelMeta URL.
         */
        private String mChannelMetaUrl;

        /**
         * Populates Category list from the server categories.
         *
         * @param categories categories
         * @throws IOException IOException
         */
        public void attachCategories(List<ServerModel.Category> categories) throws IOException {
            // Replaces the whole list. Earlier categories, with any items attached to them, are
            // dropped before the new ones are built.
            mCategories.clear();
            // A null argument throws here, after the old list has already been cleared.
            for (ServerModel.Category category : categories) {
                Category cat = new Category();

                cat.mId = category.getId();
                cat.mName = category.getName();
                cat.mTrackingName = category.getTrackingName();
                cat.mDescription = category.getDescription();
                Gson gson = new Gson();

                // Tags are kept as one string in mTags; when the server category has no tags,
                // mTags stays null.
                if (category.getTags() != null) {
                    cat.mTags = gson.toJson(category.getTags());
                }

                cat.mOrder = category.getOrder();
                cat.mChanged = category.isChanged();
                cat.mFailed = category.isFailed();

                // If several links carry the "self" relation the last one wins. With none, mKey
                // stays null.
                if (!Utils.isEmpty(category.getLinks())) {
                    for (ServerModel.JsonLink link : category.getLinks()) {
                        if (LINKREL_SELF.equals(link.getRel())) {
                            cat.mKey = link.getHref();
                        }
                    }
                }
                mCategories.add(cat);
            }

        }

        /**
         * Attaches the items to the category whose key matches the self link of the items.
         *
         * @param items fetched items
         * @throws SyncException SyncException
         */
        public void attachItems(ServerModel.Items items) throws SyncException {
            // Stays empty when the response has no "self" link. Then only a category whose key is
            // empty after parameter removal can match.
            String keyOfItems = "";
            boolean foundKeyOfItems = false;

            if (!Utils.isEmpty(items.getLinks())) {
                for (ServerModel.JsonLink link : items.getLinks()) {
                    if (LINKREL_SELF.equals(link.getRel())) {
                        // Parameters are removed on both sides, so a category key and an items
                        // link that differ only in parameters still match.
                        String removeUrl = Utils.removeUrlParameter(link.getHref());
                        keyOfItems = removeUrl;
                    }
                }
            }

            // Only the first matching category is updated; the break below ends the search.
            for (int i = 0; i < mCategories.size(); i++) {
                // This flag is the same in every pass and only picks which branch does the
                // matching.
                if (!items.isModified()) {
                    String removecat = Utils.removeUrlParameter(mCategories.get(i).mKey);

                    if (removecat.equals(keyOfItems)) {
                        // Not-modified result: only the etag and the capped max age are refreshed.
                        // The category's earlier Items is replaced by one whose name and item list
                        // are null.
                        Items itemslist = new Items();
                        itemslist.mEtag = items.getEtag();

                        // Max age is capped at SYNC_LIMIT_TIME, 60*60*24*3 = 259200. For example
                        // 604800 becomes 259200, while 3600 stays 3600.
                        if (items.getMaxAge() > SYNC_LIMIT_TIME) {
                            itemslist.mMaxAge = SYNC_LIMIT_TIME;
                        } else {
                            itemslist.mMaxAge = items.getMaxAge();
                        }

                        mCategories.get(i).mItems = itemslist;
                        mCategories.get(i).mModified = false;
                        foundKeyOfItems = true;
                        break;
                    }
                } else {

                    String removeCategory = Utils.removeUrlParameter(mCategories.get(i).mKey);
                    if (removeCategory.equals(keyOfItems)) {

                        // Images are overwritten only when the response has them, so earlier
                        // images survive a response without images.
                        if (items.getJsonImages() != null) {
                            mCategories.get(i).mJsonImages = items.getJsonImages();
                        }

                        Items tempItems = new Items();
                        tempItems.mName = items.getName();
                        tempItems.mEtag = items.getEtag();

                        if (items.getMaxAge() > SYNC_LIMIT_TIME) {
                            tempItems.mMaxAge = SYNC_LIMIT_TIME;
                        } else {
                            tempItems.mMaxAge = items.getMaxAge();
                        }

                        tempItems.mItems = new ArrayList<Items.Item>();

                        // Store item list
                        for (JsonElement elem : items.getItems()) {
                            // One Item per element, kept in the server's order.
                            Items.Item item = new Items.Item();
                            item.mItemType = elem.getAsJsonObject().get("itemType").getAsString();

                            item.mJsonItemString = new Gson().toJson(elem);
                            tempItems.mItems.add(item);
                        }

                        mCategories.get(i).mItems = tempItems;
                        // Always true here, since this branch runs only when items.isModified() is
                        // true.
                        mCategories.get(i).mModified = items.isModified();
                        foundKeyOfItems = true;
                        break;
                    }
                }
            }
            // No category key matched the items' self link, so the sync restarts from the
            // categories step.
            if (!foundKeyOfItems) {
                Log.e(LOG_TAG, "Could not find the corresponding category URL.");
                throw new SyncException(SyncException.RETRY_FROM_CATEGORIES);
            }
        }

        /**
         * Obtains category list.
         *
         * @return mCategories
         */
        public List<Category> getCategories() {
            // Returns the live list. attachCategories clears and refills this same object unless
            // setCategories has replaced it.
            return mCategories;
        }

        /**
         * Sets category list.
         *
         * @param categories categories
         */
        public void setCategories(List<Category> categories) {
            // Keeps the caller's list itself; a later attachCategories clears and refills that
            // list.
            this.mCategories = categories;
        }

        /**
         * Obtains categories URL.
         *
         * @return mCategoriesUrl
         */
        public String getCategoriesUrl() {
            return mCategoriesUrl;
        }

        /**
         * Sets categories URL.
         *
         * @param categoriesUrl categoriesUrl
         */
        public void setCategoriesUrl(String categoriesUrl) {
            this.mCategoriesUrl = categoriesUrl;
        }

        /**
         * Obtains ChannelMeta data.
         *
         * @return mChannelMetaData
         */
        public String getChannelMetaData() {
            return mChannelMetaData;
        }

        /**
         * Sets ChannelMeta data.
         *
         * @param channelMetaData channelMetaData
         */
        public void setChannelMetaData(String channelMetaData) {
            this.mChannelMetaData = channelMetaData;
        }

        /**
         * Obtains ChannelMeta Etag.
         *
         * @return mChannelMetaEtag
         */
        public String getChannelMetaEtag() {
            return mChannelMetaEtag;
        }

        /**
         * Sets ChannelMeta Etag.
         *
         * @param channelMetaEtag channelMetaEtag
         */
        public void setChannelMetaEtag(String channelMetaEtag) {
            this.mChannelMetaEtag = channelMetaEtag;
        }

        /**
         * Obtains ChannelMeta URL.
         *
         * @return mChannelMetaUrl
         */
        public String getChannelMetaUrl() {
            return mChannelMetaUrl;
        }

        /**
         * Sets ChannelMeta URL.
         *
         * @param channelMetaUrl channelMetaUrl
         */
        public void setChannelMetaUrl(String channelMetaUrl) {
            this.mChannelMetaUrl = channelMetaUrl;
        }

        /**
         * Obtains Etag.
         *
         * @return mEtag
         */
        public String getEtag() {
            return mEtag;
        }

        /**
         * Sets Etag.
         *
         * @param etag etag
         */
        public void setEtag(String etag) {
            this.mEtag = etag;
        }

        /**
         * Obtains Info URL.
         *
         * @return mInfoUrl
         */
        public String getInfoUrl() {
            return mInfoUrl;
        }

        /**
         * Sets Info URL.
         *
         * @param infoUrl infoUrl
         */
        public void setInfoUrl(String infoUrl) {
            this.mInfoUrl = infoUrl;
        }

        /**
         * Obtains max age.
         *
         * @return mMaxAge
         */
        public int getMaxAge() {
            return mMaxAge;
        }

        /**
         * Sets max age.
         *
         * @param maxAge maxAge
         */
        public void setMaxAge(int maxAge) {
            // Stored as given, with no cap, unlike the item max ages capped in attachItems.
            this.mMaxAge = maxAge;
        }

        /**
         * Obtains if it is fresh information or no.
         *
         * @return mModified
         */
        public boolean isModified() {
            // True until setModified is called.
            return mModified;
        }

        /**
         * Sets if it is fresh information or no.
         *
         * @param modified modified
         */
        public void setModified(boolean modified) {
            this.mModified = modified;
        }

        /**
         * Obtains push information.
         *
         * @return mPushInfo
         */
        public String getPushInfo() {
            return mPushInfo;
        }

        /**
         * Sets push information.
         *
         * @param pushInfo pushInfo
         */
        public void setPushInfo(String pushInfo) {
            this.mPushInfo = pushInfo;
        }

        /**
         * Category information.
         */
        public static final class Category {

            /**
             * Category key (self link URL).
             */
            private String mKey;

            /**
             * Category name.
             */
            private String mName;

            /**
             * Category description.
             */
            private String mDescription;

            /**
             * Category tags.
             */
            private String mTags;

            /**
             * Category order.
             */
            private int mOrder;

            /**
             * Category ID.
             */
            private int mId;

            /**
             * Category Etag.
             */
            private String mEtag;

            /**
             * Category max age.
             */
            private int mMaxAge;

            /**
             * Category Items information.
             */
            private Items mItems;

            /**
             * Category images.
             */
            private List<JsonObject> mJsonImages;

            /**
             * Category failed flag.
             */
            private boolean mFailed;

            /**
             * If modified or not.
             */
            private boolean mModified = false;

            /**
             * Category changed flag.
             */
            private boolean mChanged;

            /**
             * Tracking name of Items.
             */
            private String mTrackingName;

            /**
             * Obtains category description.
             *
             * @return mDescription
             */
            public String getDescription() {
                return mDescription;
            }

            /**
             * Category ID.
             *
             * @return mId
             */
            public int getId() {
                return mId;
            }

            /**
             * Obtains category Items information.
             *
             * @return mItems
             */
            public Items getItems() {
                // Null until attachItems matches this category. After a not-modified match, the
                // returned Items has a null item list.
                return mItems;
            }

            /**
             * Obtains category images.
             *
             * @return mJsonImages
             */
            public List<JsonObject> getJsonImages() {
                // Set only by attachItems, and only when the response had images; Category has no
                // setter for it.
                return mJsonImages;
            }

            /**
             * Obtains category key.
             *
             * @return mKey
             */
            public String getKey() {
                // The raw self link href with its parameters; attachItems removes parameters
                // before comparing.
                return mKey;
            }

            /**
             * Obtains category name.
             *
             * @return mName
             */
            public String getName() {
                return mName;
            }

            /**
             * Obtains category order.
             *
             * @return mOrder
             */
            public int getOrder() {
                return mOrder;
            }

            /**
             * Obtains category tags.
             *
             * @return mTags
             */
            public String getTags() {
                // One string, not a list; null when the server category had no tags.
                return mTags;
            }

            /**
             * Obtains tracking name of Items.
             *
             * @return mTrackingName
             */
            public String getTrackingName() {
                return mTrackingName;
            }

            /**
             * Obtains category failed flag.
             *
             * @return mFailed
             */
            public boolean isFailed() {
                return mFailed;
            }

            /**
             * Obtains category modified or not.
             *
             * @return mModified
             */
            public boolean isModified() {
                // False at creation. attachItems sets it to the response's modified flag, and a
                // not-modified match leaves it false.
                return mModified;
            }

            /**
             * Sets description.
             *
             * @param description description
             */
            public void setDescription(String description) {
                this.mDescription = description;
            }

            /**
             * Sets failed flag.
             *
             * @param failed failed
             */
            public void setFailed(boolean failed) {
                this.mFailed = failed;
            }

            /**
             * Sets category ID.
             *
             * @param id id
             */
            public void setId(int id) {
                this.mId = id;
            }

            /**
             * Sets Items information.
             *
             * @param items items
             */
            public void setItems(Items items) {
                this.mItems = items;
            }

            /**
             * Sets category key.
             *
             * @param key key
             */
            public void setKey(String key) {
                this.mKey = key;
            }

            /**
             * Sets if it is fresh data or no.
             *
             * @param modified modified
             */
            public void setModified(boolean modified) {
                this.mModified = modified;
            }

            /**
             * Sets category name.
             *
             * @param name name
             */
            public void setName(String name) {
                this.mName = name;
            }

            /**
             * Sets category order.
             *
             * @param order order
             */
            public void setOrder(int order) {
                this.mOrder = order;
            }

            /**
             * Sets tracking name of Items.
             *
             * @param trackingName trackingName
             */
            public void setTrackingName(String trackingName) {
                this.mTrackingName = trackingName;
            }
        }

        /**
         * Items in category.
         */
        public static final class Items {

            /**
             * Items name.
             */
            private String mName;

            /**
             * Item list.
             */
            private List<Item> mItems;

            /**
             * Items Etag.
             */
            private String mEtag;

            /**
             * Items max age.
             */
            private int mMaxAge;

            /**
             * Obtains Etag.
             *
             * @return mEtag
             */
            public String getEtag() {
                return mEtag;
            }

            /**
             * Obtains ItemList.
             *
             * @return mItems
             */
            public List<Item> getItems() {
                // Null for an Items built from a not-modified response in attachItems.
                return mItems;
            }

            /**
             * Obtains max age.
             *
             * @return mMaxAge
             */
            public int getMaxAge() {
                // Items has no setter for this; attachItems sets it already capped at
                // SYNC_LIMIT_TIME (259200).
                return mMaxAge;
            }

            /**
             * Obtains Items name.
             *
             * @return mName
             */
            public String getName() {
                return mName;
            }

            /**
             * Sets Etag.
             *
             * @param etag etag
             */
            public void setEtag(String etag) {
                this.mEtag = etag;
            }

            /**
             * Sets ItemList.
             *
             * @param items items
             */
            public void setItems(List<Item> items) {
                this.mItems = items;
            }

            /**
             * Sets Items name.
             *
             * @param name name
             */
            public void setName(String name) {
                this.mName = name;
            }

            /**
             * Item details.
             */
            public static final class Item {

                /**
                 * Item json string.
                 */
                private String mJsonItemString;

                /**
                 * Item type.
                 */
                private String mItemType;

                /**
                 * Obtains Item Json string.
                 *
                 * @return mJsonItemString
                 */
                public String getJsonItemString() {
                    // Item has no setter for this value; attachItems fills it for each element.
                    return mJsonItemString;
                }

                /**
                 * Obtains Item type.
                 *
                 * @return type
                 */
                public String getItemType() {
                    return mItemType;
                }

                /**
                 * Sets Item type.
                 *
                 * @param type type
                 */
                public void setItemType(String type) {
                    this.mItemType = type;
                }
            }

            /**
             * Item detail.
             */
            public static final class ItemDetail {

                /**
                 * Item Etag.
                 */
                private String mEtag;

                /**
                 * Item type.
                 */
                private String mItemType;

                /**
                 * Item detail URL.
                 */
                private String mUrl;

                /**
                 * Whether the item is modified.
                 */
                private boolean mModified;

                /**
                 * Item detail Json string.
                 */
                private String mJsonItemDetailString;

                /**
                 * Detail max age.
                 */
                private long mMaxAge;

                /**
                 * Last sync timing.
                 */
                private long mLastSync;

                /**
                 * Obtains Etag.
                 *
                 * @return mEtag
                 */
                public String getEtag() {
                    return mEtag;
                }

                /**
                 * Obtains  Item type.
                 *
                 * @return mItemType
                 */
                public String getItemType() {
                    return mItemType;
                }

                /**
                 * Obtains Item detail Json string.
                 *
                 * @return mJsonItemDetailString
                 */
                public String getJsonItemDetailString() {
                    return mJsonItemDetailString;
                }

                /**
                 * Obtains max age.
                 *
                 * @return mMaxAge
                 */
                public long getMaxAge() {
                    // A long here, while Items and Category keep max age as int.
                    return mMaxAge;
                }

                /**
                 * Obtains item detail url.
                 *
                 * @return mUrl
                 */
                public String getUrl() {
                    return mUrl;
                }

                /**
                 * Obtains if the item is modified or not.
                 *
                 * @return mModified
                 */
                public boolean isModified() {
                    return mModified;
                }

                /**
                 * Sets Etag.
                 *
                 * @param etag etag
                 */
                public void setEtag(String etag) {
                    this.mEtag = etag;
                }

                /**
                 * Sets Item type.
                 *
                 * @param itemType mItemType
                 */
                public void setItemType(String itemType) {
                    this.mItemType = itemType;
                }

                /**
                 * Sets item detail json string.
                 *
                 * @param jsonItemDetailString jsonItemDetailString
                 */
                public void setJsonItemDetailString(String jsonItemDetailString) {
                    this.mJsonItemDetailString = jsonItemDetailString;
                }

                /**
                 * Sets max age.
                 *
                 * @param maxAge maxAge
                 */
                public void setMaxAge(long maxAge) {
                    this.mMaxAge = maxAge;
                }

                /**
                 * Sets if the item is modified or not.
                 *
                 * @param modified modified
                 */
                public void setModified(boolean modified) {
                    this.mModified = modified;
                }

                /**
                 * Sets item detail URL.
                 *
                 * @param url url
                 */
                public void setUrl(String url) {
                    this.mUrl = url;
                }
            }
        }
    }

    /**
     * Item containing a Json item and its type.
     */
    public static final class Item {

        /**
         * Json item details.
         */
        private final String mJson;

        /**
         * Item type.
         */
        private final String mType;

        /**
         * Constructor.
         *
         * @param item item
         */
        public Item(ServerModel.JsonItem item) {
            // A null server item gives an Item with null json and type instead of throwing.
            if (item == null) {
                mJson = null;
                mType = null;
            } else {
                mType = item.getType();
                mJson = item.getJson();
            }
        }

        /**
         * Obtains Json item.
         *
         * @return mJson
         */
        public String getJson() {
            return mJson;
        }

        /**
         * Obtains item type.
         *
         * @return mType
         */
        public String getType() {
            return mType;
        }
    }
}
