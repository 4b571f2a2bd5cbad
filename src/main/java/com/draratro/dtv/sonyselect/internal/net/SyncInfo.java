package com.draratro.dtv.sonyselect.internal.net;

import com.draratro.dtv.sonyselect.api.content.ItemBase;

import java.util.List;

/**
 * SyncInfo holds information about remote resources: eTag, url, sync flag, name, tracking name
 * and order, plus optional images and tags.
 */
public final class SyncInfo {

    /**
     * eTag of the resource.
     */
    private final String mEtag;

    /**
     * Url is the url of remote resources.
     */
    private final String mUrl;

    /**
     * Sync flag.
     */
    private final boolean mDoSync;

    /**
     * Name.
     */
    private final String mName;

    /**
     * Tracking name.
     */
    private final String mTrackingName;

    /**
     * Order of the resource.
     */
    private final long mOrder;

    /**
     * mImages is information of images.
     */
    private List<ItemBase.Image> mImages;

    /**
     * mTags is information of tags.
     */
    private List<String> mTags = null;

    /**
     * Constructor.
     * @param etag eTag of the resource
     * @param url url string for the resource
     * @param doSync sync flag
     * @param name Name
     * @param trackingName TrackingName
     * @param order order of sync
     */
    public SyncInfo(String etag, String url, boolean doSync, String name, String trackingName, long order) {

        // These six values are final. Images and tags stay null until their setters are called
        // after construction.
        mEtag = etag;
        mUrl = url;
        mDoSync = doSync;
        mName = name;
        mTrackingName = trackingName;
        mOrder = order;
    }

    /**
     * Obtains the sync flag.
     * @return DoSync
     */
    public boolean getDoSync() {
        return mDoSync;
    }

    /**
     * eTag of the resource.
     * @return eTag
     */
    public String getEtag() {
        return mEtag;
    }

    /**
     * Images
     * @return mImages null if not set
     */
    public List<ItemBase.Image> getImages() {
        // Returns the stored list itself, so changes to it are seen by every holder of this
        // SyncInfo.
        return mImages;
    }

    /**
     * A name for this Content.
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sync order.
     * @return order
     */
    public long getOrder() {
        return mOrder;
    }

    /**
     * Tags
     * @return mTags null if not set
     */
    public List<String> getTags() {
        return mTags;
    }

    /**
     * Tracking name string for Item.
     * @return tracking name for Item
     */
    public String getTrackingName() {
        return mTrackingName;
    }

    /**
     * URL string for the resource.
     * @return url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the URL information for the image included in the sync item.
     * @param images images
     */
    public void setImages(List<ItemBase.Image> images) {
        // Keeps the caller's list by reference. Null is accepted and reads as "not set".
        mImages = images;
    }

    /**
     * Sets the tag information of synced item.
     * @param tags tags
     */
    public void setTags(List<String> tags) {
        // Keeps the caller's list by reference. Null is accepted and reads as "not set".
        mTags = tags;
    }

}
