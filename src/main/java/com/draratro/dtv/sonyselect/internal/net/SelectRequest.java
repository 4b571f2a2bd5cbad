/*
 * Sends GET or POST requests to one URL over HttpURLConnection and wraps the status, body text and
 * response headers in a SelectResponse. Both methods go through connectToServer, which sets
 * process-wide HTTPS cipher suite and protocol properties, timeouts and the stored headers. POST
 * then adds per-call headers and writes the body before reading the status. getContentBody picks
 * the input or error stream by status and joins the lines; connections are closed in finally
 * blocks and IOExceptions become SyncExceptions.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.util.Log;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The class for making a http request to server.
 */
public class SelectRequest {
    private final static String LOG_TAG = SelectRequest.class.getName();

    /**
     * Both the read and connect timeouts are 30 seconds.
     */
    private final static int READ_TIMEOUT_MILLIS = 30 * 1000;
    private final static int CONNECTION_TIMEOUT_MILLIS = 30 * 1000;
    
    /**
     * The caller's map is stored without copying, so addHeader puts entries into that same map;
     * connectToServer skips header setup when it is null.
     */
    private final Map<String, String> mHeaders;
    private final String mUrl;
    
    /**
     * Constructor of SelectRequest. Creates a SelectRequest instance.
     *
     * @param url The end point of rest API for make connection
     * @param headers An header to request
     */
    public SelectRequest(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    /**
     * Add an entry of Header into header list
     *
     * @param key A key of header
     * @param value A value of header
     */
    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    /**
     * Only configures the connection; the request is actually sent on the first getResponseCode or
     * getOutputStream call.
     */
    private HttpURLConnection connectToServer(String method) throws IOException {
        URL url;
            url = new URL(mUrl);
        
        // Cipher Suite
        System.setProperty("https.cipherSuites",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
        // TLS version
        System.setProperty("https.protocols", "TLSv1.2,TLSv1.1");

        HttpURLConnection ret = (HttpURLConnection) url.openConnection();
        ret.setRequestMethod(method);        
        ret.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        ret.setReadTimeout(READ_TIMEOUT_MILLIS);
        
        if (null != mHeaders) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                // addRequestProperty appends rather than replaces, so a key given both here and in
                // post's headers is sent with both values.
                ret.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }      
        
        Map<String, List<String>> data = ret.getRequestProperties();
        for (Map.Entry<String, List<String>> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().get(0);
        }

        return ret;
    }
    
    /**
     * Make a GET request to the server
     *
     * @return SelectResponse instance 
     */
    public SelectResponse get() throws SyncException {
        SelectResponse ret = null;
        HttpURLConnection conn = null;
        // Stays 0 if connecting or reading the status throws, so the SyncException then carries
        // status 0.
        int status = 0;
        
        try {
            conn = connectToServer("GET");
            status = conn.getResponseCode();
            Map<String, List<String>> map = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = Objects.toString(entry.getValue());
            }

            String contentBody = null;
            try {
                contentBody = getContentBody(conn);
                if (!Utils.isEmpty(contentBody)) {
                    Utils.longLog(LOG_TAG, contentBody);
                }
            } catch (IOException e) {
                // A failed body read is only logged; the response is still built with a null body.
                Log.w(LOG_TAG,
                        "getContentBody returned empty : " + e.getClass().getSimpleName());
            }
            
            // Header fields are fetched again so that the full set is handed to SelectResponse.
            ret = new SelectResponse(mUrl, status, contentBody, conn.getHeaderFields());            

        } catch (IOException e) {
            Log.w(LOG_TAG, "get IOException : " + e.getClass().getSimpleName() + ", code : " + status);
            throw new SyncException("Got exception in GET request to server.", status, e);
        } finally {
            Utils.closeSilently(conn);
        }
        
        return ret;
    }

    /**
     * Lines are joined without separators, e.g. a body "a\nb" comes back as "ab".
     */
    private String getContentBody(HttpURLConnection conn) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader rd = null;

        try {
            InputStream in;
            int responseCode = conn.getResponseCode();
            if (hasNotModifiedStatusCode(responseCode)) {
                // A 304 has no body, so no stream is opened.
                return "";
            } else if (hasSuccessStatusCode(responseCode)) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
                // getErrorStream returns null when the server sent no error body; that case yields
                // "".
                if (in == null) {
                    return "";
                }
            }
            rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } finally {
            Utils.closeSilently(rd);
        }
        return result.toString();
    }

    private boolean hasNotModifiedStatusCode(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_NOT_MODIFIED;
    }
    
    private boolean hasSuccessStatusCode(int statusCode) {
        // Success means any 2xx status, 200 through 299.
        return (statusCode >= HttpURLConnection.HTTP_OK) 
                && (statusCode < HttpURLConnection.HTTP_MULT_CHOICE);
    }
    
    private void writeData(HttpURLConnection conn, String data) throws IOException {
        // setDoOutput must be set before getOutputStream, which would otherwise throw.
        conn.setDoOutput(true);
        OutputStreamWriter out = null;
        try {            
            out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            out.append(data);
            out.flush();                        
        } finally {
            Utils.closeSilently(out);
        }
    }
    
    /**
     * Make a Post request to the server.
     *
     * @param data The message body of POST
     * @param headers The header to pass to the server.
     * @return SelectResponse instance
     */
    public SelectResponse post(String data, Map<String, String> headers) throws SyncException {
        HttpURLConnection conn = null;
        String content = "";
        SelectResponse ret = null;
        int status = 0;

        try {
            conn = connectToServer("POST");
            // The headers map must be non-null; an empty map adds nothing.
            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            
            // A null body is not written, so the POST is sent without content.
            if (null != data) {
                writeData(conn, data);
            }

            // Reading the status sends the request, including any written body.
            status = conn.getResponseCode();
            Map<String, List<String>> map = conn.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = Objects.toString(entry.getValue());
            }
            // Unlike get, an IOException while reading the body is not caught here, so it fails
            // the whole POST with no status in the SyncException.
            content = getContentBody(conn);
            // Any status other than 200, including other 2xx codes, logs the body.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(LOG_TAG, "getContentBody: " + content);
            }            
            ret = new SelectResponse(mUrl, status, content, conn.getHeaderFields());
            
        } catch (IOException e) {
            Log.w(LOG_TAG, "post IOException : " + e.getClass().getSimpleName());
            throw new SyncException("Got exception in POST request to server.", e);
        } finally {
            Utils.closeSilently(conn);
        }
        return ret;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getUrl() {
        return mUrl;
    }
}
