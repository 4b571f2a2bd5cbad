/*
 * Turns the webservice response to an item detail request into an ItemDetail. A success body is
 * decrypted with the shared ResponseDAV, parsed with Gson, and stamped with the response's etag
 * and max-age. A 304 reply is accepted only when it echoes the etag the caller sent; the result
 * then carries just the modified flag and max-age. Error statuses are recorded on the
 * WebConnection as "4_<status>" and turned into SyncExceptions, and decrypt and parse failures are
 * recorded as 4_902 and 4_903.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.draratro.dtv.sonyselect.internal.net.ServerModel.ItemDetail;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ItemResponseHandler {

    private final static String LOG_TAG = ItemResponseHandler.class.getName();

    /**
     * Shared decryptor; decryptMessage uses the client active key and server public key it holds,
     * which RootResponseHandler sets from a register response.
     */
    private final ResponseDAV mEncryption;

    /**
     * Constructor of ItemResponseHandler. Creates a ItemResponseHandler instance.
     *
     * @param encryption The ResponseDAV used to decrypt responses.
     */
    public ItemResponseHandler(ResponseDAV encryption) {
        mEncryption = encryption;
    }

    /**
     * Handle the response from GET request of Items Url.
     *
     * @param response The response from the webservice
     * @param connection WebConnection that records the error ids
     * @param etag The etag sent with the request.
     * @return ItemDetail object if success. Otherwise throws SyncException.
     * @throws SyncException
     */
    public ItemDetail handleResponse(SelectResponse response, WebConnection connection, String etag)
            throws SyncException {
        Gson gson = new Gson();
        ItemDetail ret = new ItemDetail();

        // A null response is not an error: it yields a default ItemDetail.
        if (response == null) {
            return ret;
        }

        // Recorded before the branches below, so an error status that later throws still leaves
        // its id, e.g. a 404 adds "4_404".
        if (response.hasAnyErrorStatusCode()) {
            connection.addConnectionErrorId("4_" + response.getStatusCode());
        }

        if (response.hasSuccessStatusCode()) {
            // A success with no body returns the default ItemDetail, not marked modified and with
            // no etag.
            if (!response.hasContent()) {
                return ret;
            }
            String content = "";
            try {
                content = mEncryption.decryptMessage(response.getContent());
            } catch (SyncException e) {
                // The failure is logged, recorded as 4_902 and rethrown with the original
                // exception kept as the cause.
                Log.w(LOG_TAG, "decrypt Item message exception : " + e.getClass().getSimpleName());
                connection.addConnectionErrorId("4_902");
                throw new SyncException("RetryFromRegister", e);
            }

            String tag = response.getEtagHeader();
            try {
                ret = gson.fromJson(content, ItemDetail.class);
                // The decrypted JSON text is stored next to the parsed fields.
                ret.setJsonItem(content);
            } catch (JsonParseException e) {
                Log.w(LOG_TAG, "Json perse exception : " + JsonParseException.class.getSimpleName());
                connection.addConnectionErrorId("4_903");
                throw e;
            }
            ret.setEtag(tag);
            ret.setModified(true);
            // The header value is used if present, else the fallback 600 passed to
            // getMaxAgeHeader.
            ret.setMaxAge(response.getMaxAgeHeader(600));

        } else if (response.hasNotModifiedStatusCode()) {
            // A 304 is accepted only if the request carried an etag and the response returns the
            // same one, e.g. sent "abc" and got "abc"; a missing or different etag throws instead.
            if (TextUtils.isEmpty(etag)) {
                Log.w(LOG_TAG, "not modified should not be returned..");
                throw new SyncException("RetryFromRegister");
            } else if (!etag.equals(response.getEtagHeader())) {
                Log.w(LOG_TAG, "Etag in the response is not matched with request.");
                throw new SyncException("RetryFromRegister");
            }

            // Only the modified flag and max-age are set, so the returned ItemDetail has no parsed
            // content.
            ret.setModified(false);
            ret.setMaxAge(response.getMaxAgeHeader(600));

        } else if (response.hasNotFound()) {
            Log.w(LOG_TAG, "This Url is not valid. stat : " + response.getStatusCode());
            throw new SyncException("RetryFromCategories", response.getStatusCode());
        } else if (response.hasUnauthorized()) {
            Log.w(LOG_TAG, "Unauthorized error. stat : " + response.getStatusCode());
            throw new SyncException("RetryFromRegister", response.getStatusCode());
        } else if (response.hasBadRequest()) {
            Log.w(LOG_TAG, "BadRequest error. stat : " + response.getStatusCode());
            throw new SyncException("RetryFromRegister", response.getStatusCode());
        } else if (response.hasForbidden()) {
            Log.w(LOG_TAG, "Forbidden error. stat : " + response.getStatusCode());
            throw new SyncException("RetryFromRegister", response.getStatusCode());
        } else if (response.hasRetryFromRegisterCode()) {
            Log.w(LOG_TAG, "Needs retry from register error. stat : "
                    + response.getStatusCode());
            throw new SyncException("RetryFromRegister", response.getStatusCode());
        } else if (response.hasAnyErrorStatusCode()) {
            // Any remaining error status throws with the raw response body as the message.
            Log.w(LOG_TAG, "Other error. stat : " + response.getStatusCode());
            throw new SyncException(response.getContent(), response.getStatusCode());
        }

        // Reached after a success or an accepted 304, or when the status is neither success nor a
        // recognised error, in which case the default ItemDetail comes back.
        return ret;
    }
}
