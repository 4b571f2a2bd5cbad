/*
 * Wraps one HttpURLConnection for a single exchange. The constructor opens the connection object
 * and fixes the method as GET or POST. The setters for headers, timeout, PUT and TLS key material
 * must run before send, which connects and returns the status code. After that, getResponseBody
 * reads the body (from the error stream for failing statuses), and disconnect releases the
 * connection.
 */
package app.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class HttpRequest {
    public static final String TAG = "HttpRequest";

    /**
     * Public and shared by every method here; it is created once in the constructor and never
     * replaced.
     */
    public HttpURLConnection connection;

    public HttpRequest(String urlStr, boolean isPost) throws SecurityException, IOException {
        URL url = new URL(urlStr);
        // openConnection only builds the connection object; nothing goes over the network until
        // connect or getResponseCode.
        connection = (HttpURLConnection) url.openConnection();
        if ( isPost == true ) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Length 0 asks HttpURLConnection for its default chunk size, so the body streams
            // without a Content-Length. This must happen before connect.
            connection.setChunkedStreamingMode(0);
        } else {
            connection.setRequestMethod("GET");
        }
    }

    /**
     * Used for requests without a body. HttpURLConnection rejects header or method changes once
     * connected, so all configuration has to come first.
     */
    public int send() throws IOException {
        connection.connect();
        return connection.getResponseCode();
    }

    /**
     * getOutputStream needs doOutput, which only the isPost constructor path sets. The text is
     * sent as UTF-8 bytes.
     */
    public int send(String data) throws IOException {
        connection.connect();
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.write(data.getBytes("UTF-8"));
        wr.flush();
        // Closing the stream ends the chunked body, so the server can answer before
        // getResponseCode waits for the status line.
        wr.close();
        return connection.getResponseCode();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public String getResponseBody() throws IOException {
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        InputStreamReader esr = null;
        BufferedReader br = null;

        try {
            // HttpURLConnection throws from getInputStream for failing statuses such as 404 or
            // 500, so the body of those replies is read from the error stream.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
                // getErrorStream gives null when the server sent no error body; the empty string
                // then stands in for the body.
                if (in == null) {
                    return "";
                }
            }
            esr = new InputStreamReader(in, "UTF-8");
            br = new BufferedReader(esr);

            String output = null;

            // readLine strips line terminators and nothing puts them back, so a body "a\nb" comes
            // back as "ab".
            while ((output = br.readLine()) != null) {
                builder.append(output);
            }
        } finally {
            // Each close is attempted separately and a failure is only logged, so a close error
            // never hides the body already read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w("getResponseBody()", e.toString());
                }
            }
            if (esr != null) {
                try {
                    esr.close();
                } catch (IOException e) {
                    Log.w("getResponseBody()", e.toString());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.w("getResponseBody()", e.toString());
                }
            }
        }

        return builder.toString();
    }

    /**
     * Does nothing for plain http URLs. It must run before send, because the socket factory is
     * only used when the TLS connection is opened.
     */
    public void applyKeyStore(KeyStore keyStore) throws NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, KeyManagementException {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

            // TrustManager validates the server SSL certificate against the key store
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // A null password means the private keys in the store must be recoverable without one;
            // otherwise UnrecoverableKeyException is thrown.
            kmf.init(keyStore, null);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store also supplies the trust anchors, so for this connection the server
            // certificate must chain to a certificate in keyStore rather than to the system
            // defaults.
            tmf.init(keyStore);

            KeyManager[] keyManagers = kmf.getKeyManagers();
            TrustManager[] trustManagers = tmf.getTrustManagers();

            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(keyManagers, trustManagers, null);

            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * Only bounds connection setup, not reading. Per URLConnection, 0 means wait without limit.
     */
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    /**
     * Overrides the GET or POST chosen in the constructor. doOutput from the POST path stays set,
     * so a PUT built with isPost true can still send a body.
     */
    public void setMethodPut() throws SecurityException, IOException {
        connection.setRequestMethod("PUT");
    }

    /**
     * setRequestProperty replaces any earlier value under the same name. It must be called before
     * send.
     */
    public void setHeader(String headerName, String headerValue) {
        connection.setRequestProperty(headerName, headerValue);
    }

}
