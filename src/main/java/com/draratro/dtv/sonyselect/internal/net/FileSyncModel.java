/*
 * Gson model for one file-sync entry: a "call" name plus "response" and "data" kept as raw JSON
 * trees for later parsing.
 */
package com.draratro.dtv.sonyselect.internal.net;

import com.google.gson.JsonElement;

import com.google.gson.annotations.SerializedName;

public class FileSyncModel {
    @SerializedName(RESPONSE)
    private JsonElement mResponse;

    @SerializedName(DATA)
    private JsonElement mData;

    @SerializedName(CALL)
    private String mCall;

    /**
     * These compile-time constants can serve as the annotation values above, even though they are
     * declared after the fields.
     */
    private static final String CALL = "call";
    private static final String RESPONSE = "response";
    private static final String DATA = "data";

    public FileSyncModel() {
    }

    public String getCall() {
        return mCall;
    }

    public JsonElement getResponse() {
        return mResponse;
    }

    public void setCall(String mCall) {
        this.mCall = mCall;
    }

    public void setResponse(JsonElement mResponse) {
        this.mResponse = mResponse;
    }

}
