/*
 * Turns a categories HTTP response into ServerModel.Categories. Each error status is logged on the
 * WebConnection as "2_" plus the code. On success the body is decrypted, parsed with Gson and
 * given an etag, a max age, ordering and a modified flag. A 304 response must echo the etag that
 * was sent and yields an empty, unmodified Categories. Most failures become
 * SyncException("RetryFromRegister"), and a null response gives null.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Handles http response and returns categories.
 */
public class CategoriesResponseHandler {

    private static final String LOG_TAG = CategoriesResponseHandler.class.getName();
    private final ResponseDAV mEncryption;

    /**
     * Constructor.
     * @param dav response dav
     */
    public CategoriesResponseHandler(ResponseDAV dav) {
        mEncryption = dav;
    }

    /**
     * Gets categories from http response.
     * @param response http response
     * @return categories categories.
     * @throws SyncException categories can not be got.
     */
    public ServerModel.Categories handleResponse(SelectResponse response,
                                        WebConnection webConnection, String etag) throws SyncException {
        Gson gson = new Gson();
        ServerModel.Categories categories = null;
        if (response != null) {
            // Any error status is logged before the branch-specific handling below; for example a
            // 500 is logged as "2_500".
            if (response.hasAnyErrorStatusCode()) {
                webConnection.addConnectionErrorId("2_" + response.getStatusCode());
            }

            if (response.hasSuccessStatusCode()) {
                String strMetaData;
                try {
                    strMetaData = mEncryption.decryptMessage(response.getContent());
                } catch (SyncException e) {
                    Log.w(LOG_TAG, "Decryption failed! exception :" + e.getClass().getSimpleName());
                    webConnection.addConnectionErrorId("2_902");
                    // A decryption failure is logged as "2_902" and wrapped, so the caller
                    // restarts from registration.
                    throw new SyncException("RetryFromRegister", e);
                }
                try {
                    categories = gson.fromJson(strMetaData, ServerModel.Categories.class);
                } catch (JsonSyntaxException e) {
                    Log.w(LOG_TAG, "Json failed! exception :" + JsonSyntaxException.class.getSimpleName());
                    webConnection.addConnectionErrorId("2_903");
                    // A parse failure is logged as "2_903" and rethrown as the unchecked
                    // JsonSyntaxException, not wrapped in SyncException.
                    throw e;
                }
                categories.setEtag(response.getEtagHeader());
                // 600 is passed as the fallback value for the max-age header.
                categories.setMaxAge(response.getMaxAgeHeader(600));
                // Each category's order is its position in the server list: the first gets 0, the
                // second 1, and so on.
                int orderNum = 0;
                for (ServerModel.Category category : categories.getCategories()) {
                    category.setOrder(orderNum);
                    orderNum++;
                }
                categories.setModified(true);
            } else if (response.hasNotModifiedStatusCode()) {

                // A 304 is accepted only if this request sent an etag and the response returns the
                // same one; otherwise the sync restarts from registration.
                if (TextUtils.isEmpty(etag)) {
                    Log.w(LOG_TAG, "not modified should not be returned..");
                    throw new SyncException("RetryFromRegister");
                } else if (!etag.equals(response.getEtagHeader())) {
                    Log.w(LOG_TAG, "Etag in the response is not matched with request.");
                    throw new SyncException("RetryFromRegister");
                }

                categories = new ServerModel.Categories();
                categories.setMaxAge(response.getMaxAgeHeader(600));
                categories.setModified(false);
            } else if (response.hasNotFound()) {
                Log.w(LOG_TAG, "No category existed with this link.");
                throw new SyncException("RetryFromRegister");
            } else if (response.hasUnauthorized()) {
                throw new SyncException("RetryFromRegister");
            } else if (response.hasRetryFromRegisterCode()) {
                throw new SyncException("RetryFromRegister");
            } else if (response.hasAnyErrorStatusCode()) {
                // An error status not covered above becomes a SyncException carrying the response
                // body and the status code.
                throw new SyncException(response.getContent(), response.getStatusCode());
            }
        }

        // null when the response is null or its status matches none of the branches.
        return categories;
    }
}
