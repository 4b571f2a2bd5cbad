/*
 * Processes the register (root) response. A successful body is decrypted with the built-in key of
 * the shared ResponseDAV and parsed into a Root, using a Gson that can read JsonWebKey fields. The
 * server public key, encrypted client key and token from Root are then loaded into that
 * ResponseDAV, which later decryptMessage calls use. Error statuses are recorded on WebConnection
 * as "1_<status>"; decrypt, parse and key-storage failures are recorded as 1_902, 1_903 and 1_901.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.util.Log;

import com.draratro.dtv.sonyselect.internal.net.ServerModel.Root;
import com.draratro.dtv.sonyselect.internal.util.JwkDeserializer;
import com.draratro.dtv.sonyselect.internal.util.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.jose4j.jwk.JsonWebKey;

public class RootResponseHandler {

    private final static String LOG_TAG = RootResponseHandler.class.getName();

    private final ResponseDAV mEncryption;

    /**
     * Constructor of RootResponseHandler. Creates a RootResponseHandler instance.
     *
     * @param encryption The ResponseDAV used to decrypt responses.
     */
    public RootResponseHandler(ResponseDAV encryption) {
        mEncryption = encryption;
    }

    /**
     * Handle the response from GET request of Root Url.
     *
     * @param response The response from the webservice
     * @param connection WebConnection that records the error ids
     * @return Root object if success. Otherwise throws SyncException.
     * @throws SyncException
     */
    public Root handleResponse(SelectResponse response, WebConnection connection)
            throws SyncException {
        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // JwkDeserializer lets Gson build Root's JsonWebKey server key directly from the JSON.
        gsonBuilder.registerTypeAdapter(JsonWebKey.class, new JwkDeserializer());
        gson = gsonBuilder.create();

        Root ret = null;
        String content = "";

        // A null response or an empty body skips everything below and returns null without
        // recording an error id.
        if (response != null && response.hasContent()) {
            content = response.getContent();
            
            if (response.hasAnyErrorStatusCode()) {
                connection.addConnectionErrorId("1_" + response.getStatusCode());
            }

            if (response.hasSuccessStatusCode()) {
                try {
                    // decryptRegisterMessage uses the built-in private key; the client key needed
                    // by decryptMessage is only set from this response, further down.
                    content = mEncryption.decryptRegisterMessage(content);
                } catch (SyncException e) {
                    Log.w(LOG_TAG, "decrypt register message exception : " + e.getClass().getSimpleName());
                    connection.addConnectionErrorId("1_902");
                    throw new SyncException("RetryFromRegister", e);
                }
                try {
                    ret = gson.fromJson(content, Root.class);
                    // The decrypted JSON text is kept on the Root.
                    ret.setJsonString(content);
                } catch (JsonParseException e) {
                    Log.w(LOG_TAG, "Json syntax exception : " + e.getClass().getSimpleName());
                    connection.addConnectionErrorId("1_903");
                    throw e;
                }
            } else if (response.hasInternalSeverError()) {
                Log.w(LOG_TAG, "Server Error stat: " + response.getStatusCode());
                throw new SyncException("RetryFromRegister");
            } else if (response.hasUnauthorized()) {
                Log.w(LOG_TAG, "Server Error stat: " + response.getStatusCode());
                throw new SyncException(response.getContent());
            } else if (response.hasAnyErrorStatusCode()) {
                Log.w(LOG_TAG, "Server Error stat: " + response.getStatusCode());
                throw new SyncException(response.getContent(), response.getStatusCode());
            }
        }

        try {
            // Order matters: the server key is stored first, then the client key is decrypted, and
            // that step may throw, leaving the new server key in place but no new token.
            if (ret != null && ret.getServerKey() != null) {
                mEncryption.updateServerPublicKey(ret.getServerKey());
            }
            if (ret != null && !Utils.isNullOrEmpty(ret.getClientKey())) {
                mEncryption.updateClientKey(ret.getClientKey());
            }
            if (ret != null && !Utils.isNullOrEmpty(ret.getEncryptionToken())) {
                mEncryption.updateClientToken(ret.getEncryptionToken());
            }
        } catch (SyncException e) {
            Log.w(LOG_TAG, "exception on register keys storeage! : " + e.getClass().getSimpleName());
            connection.addConnectionErrorId("1_901");
            throw new SyncException("RetryFromRegister", e);
        }
        // Null when the status was neither success nor an error.
        return ret;
    }
}
