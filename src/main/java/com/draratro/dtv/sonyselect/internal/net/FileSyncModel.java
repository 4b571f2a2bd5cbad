package com.draratro.dtv.sonyselect.internal.net;

import lb.k_2;

import mb.SerializedName;

/**
 * Maps the JSON keys "call", "response" and "data". Annotations can reference the constants
 * declared below because they are compile-time constants.
 */
public class FileSyncModel {
    @SerializedName(RESPONSE)
    private k_2 mResponse;

    @SerializedName(DATA)
    private k_2 mData;

    @SerializedName(CALL)
    private String mCall;

    private static final String CALL = "call";
    private static final String RESPONSE = "response";
    private static final String DATA = "data";

    public FileSyncModel() {
    }

    public String getCall() {
        return mCall;
    }

    public k_2 getResponse() {
        return mResponse;
    }

    public void setCall(String mCall) {
        this.mCall = mCall;
    }

    public void setResponse(k_2 mResponse) {
        this.mResponse = mResponse;
    }

}
