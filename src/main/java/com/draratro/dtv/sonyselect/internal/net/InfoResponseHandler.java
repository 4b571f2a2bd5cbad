package com.draratro.dtv.sonyselect.internal.net;

import com.google.gson.Gson;

/**
 * Handles server info response.
 */
public class InfoResponseHandler {

    /**
     * Constructor.
     */
    public InfoResponseHandler() {
    }

    /**
     * Get info from http response body.
     *
     * @param response http response
     * @return Info info object.
     * @throws SyncException if failed to get info
     */
    public ServerModel.Info handleResponse(SelectResponse response) throws SyncException {
        Gson gson = new Gson();

        // Returns null when the response is null, has no body, or its status is neither success
        // nor error. Success bodies are parsed without decryption.
        if (response != null) {
            if (response.hasContent()) {
                response.getContent();

                if (response.hasSuccessStatusCode()) {
                    return gson.fromJson(response.getContent(), ServerModel.Info.class);
                } else if (response.hasAnyErrorStatusCode()) {
                    throw new SyncException(response.getContent(), response.getStatusCode());
                }
            }
        }

        return null;
    }

}
