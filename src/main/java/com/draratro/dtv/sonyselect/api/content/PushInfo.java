package com.draratro.dtv.sonyselect.api.content;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Push information holding the shortpoll value and the topics.
 */
public class PushInfo {

    /**
     * Gson maps the JSON keys shortpoll and topics onto these m-prefixed fields. A missing key
     * leaves 0 or null.
     */
    @SerializedName("shortpoll")
    private int mShortpoll;

    @SerializedName("topics")
    private List<String> mTopics;

    /**
     * Gets the shortpoll
     *
     * @return the shortpoll
     */
    public int getShortpoll() {
        return this.mShortpoll;
    }

    /**
     * Gets the topics
     *
     * @return the topics
     */
    public List<String> getTopics() {
        return this.mTopics;
    }

}
