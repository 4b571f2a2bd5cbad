/*
 * Data classes that Gson fills from the server's JSON, plus two static helpers that search link
 * lists. Each field is bound to a JSON key through @SerializedName and the constants at the top,
 * so one constant, such as ETAG, names the same key in several classes. Links are modelled as
 * JsonLink rel/href pairs and are looked up by their rel value, both inside Category, Items and
 * JsonListLink and through getFirstLink and hasLinkWithRel. A JsonList is built from a
 * JsonListLink and takes over its order, title, tracking name, links, types and resolved key.
 */
package com.draratro.dtv.sonyselect.internal.net;

import com.draratro.dtv.sonyselect.api.content.PushInfo;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import org.jose4j.jwk.JsonWebKey;

public final class ServerModel {

    // LINKS
    @SuppressWarnings("WeakerAccess")
    private static final String REL = "rel";
    @SuppressWarnings("WeakerAccess")
    private static final String HREF = "href";
    /**
     * "_links" is bound in Category, Image and Items, while LINKS ("links") is bound in Config,
     * JsonList and JsonListLink. The two keys differ only by the underscore, so each class must
     * use its own one.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String UNDERSCORE_LINKS = "_links";

    // JSON LIST
    @SuppressWarnings("WeakerAccess")
    private static final String ETAG = "etag";
    /**
     * FAILED and CHANGED are bound only in Category and JsonList, whose constructors start both
     * flags as false.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String FAILED = "failed";
    @SuppressWarnings("WeakerAccess")
    private static final String CHANGED = "changed";
    /**
     * Bound in Category, Categories, ItemDetail, Items and JsonList. All of them store it as an
     * int, so a missing key leaves 0.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String MAX_AGE = "maxAge";
    /**
     * Bound only in JsonList and read through its getRetryAfter.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String RETRY_AFTER = "retryAfter";

    // JSON ITEM_CATEGORY
    @SuppressWarnings("WeakerAccess")
    private static final String DESCRIPTION = "description";
    /**
     * Bound as an int in Category but as a String in JsonLink and JsonItem, so the same key is
     * parsed differently in each class.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String ID = "id";
    @SuppressWarnings("WeakerAccess")
    private static final String IMAGES = "images";
    @SuppressWarnings("WeakerAccess")
    private static final String LINKS = "links";
    @SuppressWarnings("WeakerAccess")
    private static final String NAME = "name";
    /**
     * Bound in Category, JsonList and JsonListLink. JsonList also copies it from a JsonListLink in
     * its constructor.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String ORDER = "order";
    @SuppressWarnings("WeakerAccess")
    private static final String TAGS = "tags";
    @SuppressWarnings("WeakerAccess")
    private static final String TRACKING_NAME = "trackingName";

    // JSON LIST_LINK
    @SuppressWarnings("WeakerAccess")
    private static final String KEY = "key";
    @SuppressWarnings("WeakerAccess")
    private static final String TITLE = "title";
    /**
     * Bound as a list of strings in JsonList and JsonListLink.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String TYPES = "types";

    // JSON ItemDetail
    @SuppressWarnings("WeakerAccess")
    private static final String ITEM_TYPE = "itemType";
    /**
     * ItemDetail binds this key to a String, so the value is read as a JSON string rather than as
     * a nested object.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String JSON_ITEM = "jsonItem";
    @SuppressWarnings("WeakerAccess")
    private static final String URL = "url";

    // JSON ITEM
    @SuppressWarnings("WeakerAccess")
    private static final String ITEMS = "items";
    /**
     * Categories and ChannelMetas start this flag as false, and ItemDetail and Items start it as
     * true. Gson runs a no-argument constructor when one exists, so that start value stays in
     * place when the JSON omits the key.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String MODIFIED = "modified";

    // JSON Info
    @SuppressWarnings("WeakerAccess")
    private static final String X_GEOIP_COUNTRY_CODE = "x-geoip-country-code";
    /**
     * The two geo keys are bound only in Info, as Strings.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String X_GEOIP_CLOUDFRONT = "x-geoip-cloudfront";

    // JSON JsonItem
    @SuppressWarnings("WeakerAccess")
    private static final String JSON = "json";
    /**
     * Bound in Image and JsonItem.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String TYPE = "type";

    // JSON Config, Root and ChannelMetas
    @SuppressWarnings("WeakerAccess")
    private static final String PERSONAL_DATA_ALLOWED = "personalDataAllowed";
    @SuppressWarnings("WeakerAccess")
    private static final String LOCATION = "location";
    @SuppressWarnings("WeakerAccess")
    private static final String CLIENT_KEY = "clientKey";
    @SuppressWarnings("WeakerAccess")
    private static final String JSON_STRING = "jsonString";
    @SuppressWarnings("WeakerAccess")
    private static final String METADATA = "metadata";
    /**
     * Categories binds this key to a list of Category objects, while Root binds it to a plain
     * String.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String CATEGORIES = "categories";
    @SuppressWarnings("WeakerAccess")
    private static final String SERVER_KEY = "serverKey";
    @SuppressWarnings("WeakerAccess")
    private static final String INFO = "info";
    @SuppressWarnings("WeakerAccess")
    private static final String PUSH_INFO = "pushinfo";
    @SuppressWarnings("WeakerAccess")
    private static final String ENCRYPTION_TOKEN = "encryptionToken";
    @SuppressWarnings("WeakerAccess")
    private static final String UPDATE = "update";
    /**
     * Bound only in ChannelMetas, which holds the whole value as one String.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String STR_META_DATA = "strMetaData";

    // JSON Image
    @SuppressWarnings("WeakerAccess")
    private static final String SIZE = "size";
    /**
     * Size binds height and width as Strings, not numbers; an Image reaches its Size through the
     * "size" key.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String HEIGHT = "height";
    @SuppressWarnings("WeakerAccess")
    private static final String WIDTH = "width";

    /**
     * Read from one JSON category object. The detail URL is not a field of its own; it comes from
     * the "self" entry of the "_links" list.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Category {

        @SerializedName(ID)
        @SuppressWarnings("WeakerAccess")
        private int mId;
        @SerializedName(NAME)
        @SuppressWarnings("WeakerAccess")
        private String mName;
        @SerializedName(UNDERSCORE_LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
        @SerializedName(IMAGES)
        @SuppressWarnings("WeakerAccess")
        private List<Image> mImages;
        @SerializedName(DESCRIPTION)
        @SuppressWarnings("WeakerAccess")
        private String mDescription;
        @SerializedName(ORDER)
        @SuppressWarnings("WeakerAccess")
        private int mOrder;
        @SerializedName(TAGS)
        @SuppressWarnings("WeakerAccess")
        private List<String> mTags;
        @SerializedName(TRACKING_NAME)
        @SuppressWarnings("WeakerAccess")
        private String mTrackingName;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(MAX_AGE)
        @SuppressWarnings("WeakerAccess")
        private int mMaxAge;
        @SerializedName(FAILED)
        @SuppressWarnings("WeakerAccess")
        private boolean mFailed;
        @SerializedName(CHANGED)
        @SuppressWarnings("WeakerAccess")
        private boolean mChanged;

        /**
         * Sets both flags to false, the same as the default for a boolean field, so a missing
         * "failed" or "changed" key reads as false.
         */
        public Category() {
            mFailed = false;
            mChanged = false;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Walks the links in order and returns the href of the first one whose rel equals "self".
         * Returns null when the list is empty or has no such link. For links [{rel:"next"},
         * {rel:"self", href:"/c/7"}] it returns "/c/7".
         */
        public String getDetailUrl() {
            if (!Utils.isEmpty(mLinks)) {
                for (JsonLink jsonLink : mLinks) {
                    if ("self".equals(jsonLink.getRel())) {
                        return jsonLink.getHref();
                    }
                }
            }
            return null;
        }

        public String getEtag() {
            return mEtag;
        }

        public int getId() {
            return mId;
        }

        public List<Image> getImages() {
            return mImages;
        }

        public List<JsonLink> getLinks() {
            return mLinks;
        }

        public String getName() {
            return mName;
        }

        public int getOrder() {
            return mOrder;
        }

        public List<String> getTags() {
            return mTags;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        public boolean isChanged() {
            return mChanged;
        }

        public boolean isFailed() {
            return mFailed;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setFailed(boolean failed) {
            mFailed = failed;
        }

        public void setId(int id) {
            mId = id;
        }

        public void setImages(List<Image> images) {
            mImages = images;
        }

        public void setLinks(List<JsonLink> links) {
            mLinks = links;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public void setTags(List<String> tags) {
            mTags = tags;
        }

        public void setTrackingName(String trackingName) {
            mTrackingName = trackingName;
        }
    }

    /**
     * Wraps the "categories" array, each element of which becomes a Category, together with the
     * etag, maxAge and modified values for the whole list.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Categories {

        @SerializedName(CATEGORIES)
        @SuppressWarnings("WeakerAccess")
        private List<Category> mCategories;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(MAX_AGE)
        @SuppressWarnings("WeakerAccess")
        private int mMaxAge;
        @SerializedName(MODIFIED)
        @SuppressWarnings("WeakerAccess")
        private boolean mModified;

        /**
         * modified starts false, so a response without the key reads as unmodified.
         */
        public Categories() {
            mModified = false;
        }

        public List<Category> getCategories() {
            return mCategories;
        }

        public String getEtag() {
            return mEtag;
        }

        public int getMaxAge() {
            return mMaxAge;
        }

        public boolean isModified() {
            return mModified;
        }

        public void setCategories(List<Category> categories) {
            mCategories = categories;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setMaxAge(int maxAge) {
            mMaxAge = maxAge;
        }

        public void setModified(boolean modified) {
            mModified = modified;
        }
    }

    /**
     * Holds the metadata as one raw String in mStrMetaData, together with its etag and modified
     * flag. Nothing here parses that String.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class ChannelMetas {

        @SerializedName(STR_META_DATA)
        @SuppressWarnings("WeakerAccess")
        private String mStrMetaData;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(MODIFIED)
        @SuppressWarnings("WeakerAccess")
        private boolean mModified;

        /**
         * modified starts false here, unlike in ItemDetail and Items.
         */
        public ChannelMetas() {
            mModified = false;
        }

        public String getEtag() {
            return mEtag;
        }

        public String getStrMetaData() {
            return mStrMetaData;
        }

        public boolean isModified() {
            return mModified;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setModified(boolean modified) {
            mModified = modified;
        }

        public void setStrMetaData(String strMetaData) {
            mStrMetaData = strMetaData;
        }
    }

    /**
     * Carries one item's type, url, raw JSON text, etag and maxAge.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class ItemDetail {

        @SerializedName(ITEM_TYPE)
        @SuppressWarnings("WeakerAccess")
        private String mItemType;
        @SerializedName(MAX_AGE)
        @SuppressWarnings("WeakerAccess")
        private int mMaxAge;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(MODIFIED)
        @SuppressWarnings("WeakerAccess")
        private boolean mModified;
        @SerializedName(URL)
        @SuppressWarnings("WeakerAccess")
        private String mUrl;
        @SerializedName(JSON_ITEM)
        @SuppressWarnings("WeakerAccess")
        private String mJsonItem;

        /**
         * modified starts true, so an ItemDetail made in code, or read from JSON without the key,
         * counts as modified until setModified(false) is called.
         */
        public ItemDetail() {
            mModified = true;
        }

        public String getEtag() {
            return mEtag;
        }

        public String getItemType() {
            return mItemType;
        }

        public String getJsonItem() {
            return mJsonItem;
        }

        public int getMaxAge() {
            return mMaxAge;
        }

        public String getUrl() {
            return mUrl;
        }

        public boolean isModified() {
            return mModified;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setItemType(String itemType) {
            mItemType = itemType;
        }

        public void setJsonItem(String jsonItem) {
            mJsonItem = jsonItem;
        }

        public void setMaxAge(int maxAge) {
            mMaxAge = maxAge;
        }

        public void setModified(boolean modified) {
            mModified = modified;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }

    /**
     * Describes one image by its type, a Size and its "_links" list. The image location is not a
     * direct field; it is held in those links.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Image {

        @SerializedName(SIZE)
        @SuppressWarnings("WeakerAccess")
        private Size mSize;
        @SerializedName(UNDERSCORE_LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
        @SerializedName(TYPE)
        @SuppressWarnings("WeakerAccess")
        private String mType;

        /**
         * Returns the list as held, which is null when the JSON had no "_links" key.
         */
        public List<JsonLink> getLinks() {
            return mLinks;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }
    }

    /**
     * name, etag, maxAge and modified describe the list itself.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Items {

        /**
         * Kept as a raw JsonArray, and images as JsonObjects, so their elements are left for the
         * caller to interpret. JsonList binds the same "items" key to a List of JsonItem instead.
         */
        @SerializedName(ITEMS)
        @SuppressWarnings("WeakerAccess")
        private JsonArray mItems;
        @SerializedName(UNDERSCORE_LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
        @SerializedName(IMAGES)
        @SuppressWarnings("WeakerAccess")
        private List<JsonObject> mJsonImages;
        @SerializedName(NAME)
        @SuppressWarnings("WeakerAccess")
        private String mName;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(MODIFIED)
        @SuppressWarnings("WeakerAccess")
        private boolean mModified;
        @SerializedName(MAX_AGE)
        @SuppressWarnings("WeakerAccess")
        private int mMaxAge;

        /**
         * modified starts true, as in ItemDetail.
         */
        public Items() {
            mModified = true;
        }

        public String getEtag() {
            return mEtag;
        }

        public JsonArray getItems() {
            return mItems;
        }

        public List<JsonObject> getJsonImages() {
            return mJsonImages;
        }

        public List<JsonLink> getLinks() {
            return mLinks;
        }

        public int getMaxAge() {
            return mMaxAge;
        }

        public String getName() {
            return mName;
        }

        /**
         * Returns the href of the first link whose rel equals "next" and stops at that match.
         * Returns null when the links are empty or none match.
         */
        public String getNextUrl() {
            String url = null;

            if (!Utils.isEmpty(mLinks)) {
                for (JsonLink jsonLink : mLinks) {
                    if ("next".equals(jsonLink.getRel())) {
                        url = jsonLink.getHref();
                        break;
                    }
                }
            }

            return url;
        }

        public boolean isModified() {
            return mModified;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setItems(JsonArray items) {
            mItems = items;
        }

        public void setJsonImages(List<JsonObject> jsonImages) {
            mJsonImages = jsonImages;
        }

        public void setLinks(List<JsonLink> links) {
            mLinks = links;
        }

        public void setMaxAge(int maxAge) {
            mMaxAge = maxAge;
        }

        public void setModified(boolean modified) {
            mModified = modified;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    /**
     * Most keys are held as Strings; location is a string map, pushinfo a PushInfo object and
     * serverKey a jose4j JsonWebKey.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Root {

        @SerializedName(UPDATE)
        @SuppressWarnings("WeakerAccess")
        private String mUpdate;
        @SerializedName(INFO)
        @SuppressWarnings("WeakerAccess")
        private String mInfo;
        @SerializedName(CATEGORIES)
        @SuppressWarnings("WeakerAccess")
        private String mCategories;
        @SerializedName(JSON_STRING)
        @SuppressWarnings("WeakerAccess")
        private String mJsonString;
        @SerializedName(METADATA)
        @SuppressWarnings("WeakerAccess")
        private String mMetadata;
        @SerializedName(LOCATION)
        @SuppressWarnings("WeakerAccess")
        private Map<String, String> mLocation;
        @SerializedName(PUSH_INFO)
        @SuppressWarnings("WeakerAccess")
        private PushInfo mPushInfo;
        @SerializedName(CLIENT_KEY)
        @SuppressWarnings("WeakerAccess")
        private String mClientKey;
        @SerializedName(ENCRYPTION_TOKEN)
        @SuppressWarnings("WeakerAccess")
        private String mEncryptionToken;
        @SerializedName(SERVER_KEY)
        @SuppressWarnings("WeakerAccess")
        private JsonWebKey mServerKey;

        public String getCategories() {
            return mCategories;
        }

        public String getClientKey() {
            return mClientKey;
        }

        public String getEncryptionToken() {
            return mEncryptionToken;
        }

        public String getInfo() {
            return mInfo;
        }

        public String getJsonString() {
            return mJsonString;
        }

        public Map<String, String> getLocation() {
            return mLocation;
        }

        public String getMetadata() {
            return mMetadata;
        }

        public PushInfo getPushInfo() {
            return mPushInfo;
        }

        public JsonWebKey getServerKey() {
            return mServerKey;
        }

        public String getUpdate() {
            return mUpdate;
        }

        public void setCategories(String categories) {
            mCategories = categories;
        }

        public void setInfo(String info) {
            mInfo = info;
        }

        public void setJsonString(String jsonString) {
            mJsonString = jsonString;
        }

        public void setPushInfo(PushInfo pushInfo) {
            mPushInfo = pushInfo;
        }

        public void setUpdate(String update) {
            mUpdate = update;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Info {

        @SerializedName(X_GEOIP_COUNTRY_CODE)
        @SuppressWarnings("WeakerAccess")
        private String mXGeoipCountryCode;
        @SerializedName(X_GEOIP_CLOUDFRONT)
        @SuppressWarnings("WeakerAccess")
        private String mXGeoipCloudfront;
    }

    /**
     * Holds the personalDataAllowed boolean and a list bound to "links" rather than "_links".
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Config {

        @SerializedName(PERSONAL_DATA_ALLOWED)
        @SuppressWarnings("WeakerAccess")
        private boolean mPersonalDataAllowed;
        @SerializedName(LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Size {

        @SerializedName(HEIGHT)
        @SuppressWarnings("WeakerAccess")
        private String mHeight;
        @SerializedName(WIDTH)
        @SuppressWarnings("WeakerAccess")
        private String mWidth;
    }

    /**
     * A single link object. Every lookup in this file compares rel with String.equals, so matching
     * is case-sensitive, and href holds the target.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class JsonLink {

        /**
         * Bound to "id" as a String here, unlike the int id in Category.
         */
        @SerializedName(ID)
        @SuppressWarnings("WeakerAccess")
        private String mId;
        @SerializedName(REL)
        @SuppressWarnings("WeakerAccess")
        private String mRel;
        @SerializedName(TITLE)
        @SuppressWarnings("WeakerAccess")
        private String mTitle;
        @SerializedName(HREF)
        @SuppressWarnings("WeakerAccess")
        private String mHref;

        public String getHref() {
            return mHref;
        }

        public String getId() {
            return mId;
        }

        public String getRel() {
            return mRel;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setHref(String href) {
            mHref = href;
        }

        public void setId(String id) {
            mId = id;
        }

        public void setRel(String rel) {
            mRel = rel;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }

    /**
     * One element of a JsonList's items: its type, its id, and the item's JSON held as a String
     * under the "json" key.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class JsonItem {

        @SerializedName(TYPE)
        @SuppressWarnings("WeakerAccess")
        private String mType;
        @SerializedName(ID)
        @SuppressWarnings("WeakerAccess")
        private String mId;
        @SerializedName(JSON)
        @SuppressWarnings("WeakerAccess")
        private String mJson;

        public String getId() {
            return mId;
        }

        public String getJson() {
            return mJson;
        }

        public String getType() {
            return mType;
        }

        public void setId(String id) {
            mId = id;
        }

        public void setJson(String json) {
            mJson = json;
        }

        public void setType(String type) {
            mType = type;
        }
    }

    /**
     * A list record that starts from a JsonListLink; its items, etag, failed flag and other values
     * are filled in afterwards by setters or by Gson.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class JsonList {

        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;
        @SerializedName(FAILED)
        @SuppressWarnings("WeakerAccess")
        private boolean mFailed;
        @SerializedName(CHANGED)
        @SuppressWarnings("WeakerAccess")
        private boolean mChanged;
        @SerializedName(LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
        @SerializedName(TYPES)
        @SuppressWarnings("WeakerAccess")
        private List<String> mTypes;
        @SerializedName(ITEMS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonItem> mItems;
        @SerializedName(MAX_AGE)
        @SuppressWarnings("WeakerAccess")
        private int mMaxAge;
        @SerializedName(RETRY_AFTER)
        @SuppressWarnings("WeakerAccess")
        private int mRetryAfter;
        @SerializedName(ORDER)
        @SuppressWarnings("WeakerAccess")
        private int mOrder;
        @SerializedName(TRACKING_NAME)
        @SuppressWarnings("WeakerAccess")
        private String mTrackingName;
        @SerializedName(TITLE)
        @SuppressWarnings("WeakerAccess")
        private String mTitle;
        @SerializedName(KEY)
        @SuppressWarnings("WeakerAccess")
        private String mKey;

        /**
         * Starts with false flags and empty lists. When jsonListLink is given, it takes over the
         * link's order, tracking name, title, key, links and types. The links and types lists are
         * the link's own list objects, not copies, so a change made through either object shows in
         * both, and they are null if the link had none. The link's etag is not taken over.
         */
        public JsonList(JsonListLink jsonListLink) throws IOException {
            mFailed = false;
            mChanged = false;
            // These empty lists stay in place only when jsonListLink is null.
            mLinks = new ArrayList<>();
            mTypes = new ArrayList<>();
            mItems = new ArrayList<>();

            if (jsonListLink != null) {
                mOrder = jsonListLink.getOrder();
                mTrackingName = jsonListLink.getTrackingName();
                mTitle = jsonListLink.getTitle();
                mLinks = jsonListLink.mLinks;
                mTypes = jsonListLink.mTypes;
                // Calls getKey rather than reading the field, so a key missing from the JSON is
                // resolved here from the link's "items" or "personalitems" entry and is also
                // cached on the link.
                mKey = jsonListLink.getKey();
            }
        }

        public String getEtag() {
            return mEtag;
        }

        public List<JsonItem> getItems() {
            return mItems;
        }

        public String getKey() {
            return mKey;
        }

        public int getMaxAge() {
            return mMaxAge;
        }

        public int getOrder() {
            return mOrder;
        }

        public int getRetryAfter() {
            return mRetryAfter;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        public List<String> getTypes() {
            return mTypes;
        }

        public boolean isChanged() {
            return mChanged;
        }

        public boolean isFailed() {
            return mFailed;
        }

        public void setEtag(String etag) {
            mEtag = etag;
        }

        public void setFailed(boolean failed) {
            mFailed = failed;
        }

        /**
         * Replaces the list object, so the empty list made in the constructor is dropped.
         */
        public void setItems(List<JsonItem> items) {
            this.mItems = items;
        }

        public void setKey(String key) {
            mKey = key;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTrackingName(String trackingName) {
            mTrackingName = trackingName;
        }
    }

    /**
     * Describes a list by order, title, tracking name, links, types, key and etag. JsonList takes
     * over most of these in its constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class JsonListLink {

        @SerializedName(ORDER)
        @SuppressWarnings("WeakerAccess")
        private int mOrder;
        @SerializedName(TRACKING_NAME)
        @SuppressWarnings("WeakerAccess")
        private String mTrackingName;
        @SerializedName(TITLE)
        @SuppressWarnings("WeakerAccess")
        private String mTitle;
        @SerializedName(LINKS)
        @SuppressWarnings("WeakerAccess")
        private List<JsonLink> mLinks;
        @SerializedName(KEY)
        @SuppressWarnings("WeakerAccess")
        private String mKey;
        @SerializedName(TYPES)
        @SuppressWarnings("WeakerAccess")
        private List<String> mTypes;
        @SerializedName(ETAG)
        @SuppressWarnings("WeakerAccess")
        private String mEtag;

        /**
         * Resolves lazily. When no key was set, it uses the href of the first "items" link, or
         * else the first "personalitems" link, and caches the result in mKey. With links
         * [{rel:"personalitems", href:"/p"}, {rel:"items", href:"/i"}] it returns "/i", because
         * "items" is tried first. With neither link it returns null and tries again on the next
         * call.
         */
        public String getKey() throws IOException {
            if (mKey == null) {
                JsonLink selectLinksItem = getLinkByRel("items");

                if (selectLinksItem == null) {
                    selectLinksItem = getLinkByRel("personalitems");
                }

                if (selectLinksItem != null) {
                    mKey = selectLinksItem.getHref();
                }
            }

            return mKey;
        }

        /**
         * Returns the first non-null link whose rel equals the argument, skipping null entries
         * along the way. Returns null when rel is empty, the list is null or nothing matches.
         */
        public JsonLink getLinkByRel(String rel) {
            JsonLink link = null;

            if (!Utils.isEmpty(rel)) {
                if (mLinks != null) {
                    for (JsonLink tempLink : mLinks) {
                        if (tempLink != null) {
                            if (rel.equals(tempLink.getRel())) {
                                link = tempLink;
                                break;
                            }
                        }
                    }
                }
            }

            return link;
        }

        public int getOrder() {
            return mOrder;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        public void setOrder(int order) {
            mOrder = order;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setTrackingName(String trackingName) {
            mTrackingName = trackingName;
        }
    }

    /**
     * Unlike getLinkByRel, this skips matches whose href is empty and never returns null. For
     * [{rel:"self", href:""}, {rel:"self", href:"/a"}] and rel "self", the second link is
     * returned.
     */
    public static JsonLink getFirstLink(List<JsonLink> links, String rel) {
        if (links != null && !Utils.isEmpty(rel)) {
            for (JsonLink link : links) {
                if (rel.equals(link.getRel()) && !Utils.isEmpty(link.getHref())) {
                    return link;
                }
            }
        }

        // With no match, a new JsonLink whose fields are all null is returned. Callers can call
        // getHref on it without a null check, and it then yields null.
        return new JsonLink();
    }

    /**
     * Checks rel only, so a link with an empty href still counts, unlike in getFirstLink. Returns
     * false when links is null or rel is empty.
     */
    public static boolean hasLinkWithRel(List<JsonLink> links,
                                         String rel) {
        if (links != null && !Utils.isEmpty(rel)) {
            for (JsonLink link : links) {
                if (rel.equals(link.getRel())) {
                    return true;
                }
            }
        }

        return false;
    }

    // This is a container. No reason to instantiate.
    private ServerModel() {
    }
}
