/*
 * Turns a channel meta HTTP response into ServerModel.ChannelMetas, logging each error status on
 * the WebConnection as "7_" plus the code. The Content-Type header chooses between keeping the
 * body as plain JSON and decrypting it first. The text is stored as a string without parsing.
 * Failures from decryption, a 304 mismatch or a 404 all throw
 * SyncException("RetryFromChannelMeta"). A null response returns an empty ChannelMetas.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.text.TextUtils;
import android.util.Log;

/**
 * This class handles channel meta responses.
 */
public class ChannelMetaResponseHandler {

    private static final String LOG_TAG = ChannelMetaResponseHandler.class.getName();

    private final ResponseDAV mEncryption;

    /**
     * Constructor.
     *
     * @param encryption response dav
     */
    public ChannelMetaResponseHandler(ResponseDAV encryption) {
        mEncryption = encryption;
    }

    /**
     * Gets channel metas from http response.
     *
     * @param response http response
     * @return channel metas.
     * @throws SyncException channel metas can not be got.
     */
    public ServerModel.ChannelMetas handleResponse(SelectResponse response,
                                                   WebConnection webConnection, String etag) throws SyncException {
        ServerModel.ChannelMetas channelMetas = new ServerModel.ChannelMetas();
        if (response != null) {
            if (response.hasAnyErrorStatusCode()) {
                webConnection.addConnectionErrorId("7_" + response.getStatusCode());
            }

            if (response.hasSuccessStatusCode()) {
                String contentType = response.getContentTypeHeader();
                String strMetaData = null;
                // With no Content-Type header, the metadata stays null, but the etag and the
                // modified flag are still set.
                if (contentType != null) {
                    // A body marked application/json is used as it is; any other content type is
                    // decrypted first.
                    if (contentType.contains("application/json")) {
                        strMetaData = response.getContent();
                    } else {
                        try {
                            strMetaData = mEncryption.decryptMessage(response.getContent());
                        } catch (SyncException e) {
                            Log.w(LOG_TAG, "decrypt ChannelMeta exception : " + e.getClass().getSimpleName());
                            webConnection.addConnectionErrorId("7_902");
                            // Decryption failures are logged as "7_902" and retry from the channel
                            // meta step only.
                            throw new SyncException("RetryFromChannelMeta", e);
                        }
                    }
                }

                channelMetas.setEtag(response.getEtagHeader());
                channelMetas.setStrMetaData(strMetaData);

                channelMetas.setModified(true);

            } else if (response.hasNotModifiedStatusCode()) {

                if (TextUtils.isEmpty(etag)) {
                    Log.w(LOG_TAG, "not modified should not be returned..");
                    throw new SyncException("RetryFromChannelMeta");
                } else if (!etag.equals(response.getEtagHeader())) {
                    Log.w(LOG_TAG, "Etag in the response is not matched with request.");
                    throw new SyncException("RetryFromChannelMeta");
                }

                // A fresh object carries no etag and no max age; only modified is false.
                channelMetas = new ServerModel.ChannelMetas();
                channelMetas.setModified(false);

            } else if (response.hasNotFound()) {
                Log.w(LOG_TAG, "No channel meta existed with NotFound.");
                // Unlike the other handlers' 404 cases, this exception also carries the status
                // code.
                throw new SyncException("RetryFromChannelMeta", response.getStatusCode());
            } else if (response.hasAnyErrorStatusCode()) {
                Log.w(LOG_TAG, "No channel meta existed with this link. code " + response.getStatusCode());
                throw new SyncException(response.getContent(), response.getStatusCode());
            }
        }
        // An empty ChannelMetas is returned when the response is null or its status matches no
        // branch.
        return channelMetas;
    }
}
