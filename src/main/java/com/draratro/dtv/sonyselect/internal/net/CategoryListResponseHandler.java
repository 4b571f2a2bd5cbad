/*
 * Turns a category item-list HTTP response into ServerModel.Items, logging each error status on
 * the WebConnection as "3_" plus the code. The result starts as an empty Items object. A null
 * response, a success with no body, or an unmatched status therefore returns an empty object, not
 * null. An etag mismatch on 304 or a 404 gives SyncException("RetryFromCategories"), while 401 and
 * register-retry codes give "RetryFromRegister". A valid 304 gets a synthetic self link to the
 * request URL.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Returns item category list from http response.
 */
public class CategoryListResponseHandler {

    private static final String LOG_TAG = CategoryListResponseHandler.class.getName();

    private final ResponseDAV mEncryption;

    /**
     *  Constructor.
     * @param dav response decrypter
     */
    public CategoryListResponseHandler(ResponseDAV dav) {
        mEncryption = dav;
    }

    /**
     * Gets category list from http response.
     * @param response http response
     * @return CategoryList CategoryList data.
     * @throws SyncException error occurs in sync.
     */
    public ServerModel.Items handleResponse(SelectResponse response,
                                            WebConnection webConnection, String etag) throws SyncException {
        Gson gson = new Gson();
        // This default is what the method returns when none of the branches replaces it, and its
        // modified flag is left unset.
        ServerModel.Items categoryList = new ServerModel.Items();

        if (response != null) {
            if (response.hasAnyErrorStatusCode()) {
                webConnection.addConnectionErrorId("3_" + response.getStatusCode());
            }
            if (response.hasSuccessStatusCode()) {
                // A success with no body leaves the default Items unchanged, with no etag or max
                // age.
                if (response.hasContent()) {

                    String eTag = response.getEtagHeader();
                    String strMetaData;

                    try {
                        strMetaData = mEncryption.decryptMessage(response.getContent());
                    } catch (SyncException e) {
                        Log.w(LOG_TAG, "Decryption failed! exception : " + e.getClass().getSimpleName());
                        e.getMessage();
                        webConnection.addConnectionErrorId("3_902");
                        // A decryption failure is logged as "3_902" and, unlike the 304 and 404
                        // cases, restarts from registration.
                        throw new SyncException("RetryFromRegister", e);
                    }

                    try {
                        categoryList = gson.fromJson(strMetaData, ServerModel.Items.class);
                    } catch (JsonSyntaxException e) {
                        Log.w(LOG_TAG, "Json failed!");
                        e.getMessage();
                        webConnection.addConnectionErrorId("3_903");
                        // A parse failure is logged as "3_903" and rethrown unwrapped as an
                        // unchecked exception.
                        throw e;
                    }

                    categoryList.setEtag(eTag);
                    categoryList.setModified(true);
                    categoryList.setMaxAge(response.getMaxAgeHeader(600));
                }
            } else if (response.hasNotModifiedStatusCode()) {

                // These 304 checks restart only from the categories step, not from registration as
                // in CategoriesResponseHandler.
                if (TextUtils.isEmpty(etag)) {
                    Log.w(LOG_TAG, "not modified should not be returned..");
                    throw new SyncException("RetryFromCategories");
                } else if (!etag.equals(response.getEtagHeader())) {
                    Log.w(LOG_TAG, "Etag in the response is not matched with request.");
                    throw new SyncException("RetryFromCategories");
                }

                categoryList.setModified(false);
                categoryList.setMaxAge(response.getMaxAgeHeader(600));

                // add a self link pointing to the request url
                categoryList.setLinks(new ArrayList<ServerModel.JsonLink>());

                ServerModel.JsonLink link = new ServerModel.JsonLink();
                link.setRel("self");
                link.setHref(response.getRequestUrl());
                categoryList.getLinks().add(link);
            } else if (response.hasNotFound()) {
                // A 404 here restarts from categories, while CategoriesResponseHandler restarts
                // from registration for the same status.
                Log.w(LOG_TAG, "This Url is not valid.");
                throw new SyncException("RetryFromCategories");
            } else if (response.hasUnauthorized()) {
                Log.w(LOG_TAG, "Unauthorized error. code : " + response.getStatusCode());
                throw new SyncException("RetryFromRegister");
            } else if (response.hasRetryFromRegisterCode()) {
                Log.w(LOG_TAG, "Needs retry from register error. code : " + response.getStatusCode());
                throw new SyncException("RetryFromRegister");
            } else if (response.hasAnyErrorStatusCode()) {
                Log.w(LOG_TAG, "Other error error. code : " + response.getStatusCode());
                throw new SyncException(response.getContent(), response.getStatusCode());
            }
        }
        return categoryList;
    }

}
