/*
 * Snapshot of a request's status code, content length, content type and final URL, read once from
 * the connection so it stays usable after disconnect.
 */
package analytics2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Parameters from an HTTP response.
 */
public class HttpResponse {
    public int statusCode;
    public int contentLength;
    public String contentType;
    public URL url;

    public HttpResponse(HttpURLConnection connection) {
        if (null != connection) {
            // If a read throws, the remaining fields keep their defaults of 0 or null;
            // contentLength is -1 when the server sends no length.
            try {
                statusCode = connection.getResponseCode();
                contentLength = connection.getContentLength();
                contentType = connection.getHeaderField("Content-Type");
                url = connection.getURL();
            } catch (IOException ex) {
                if(Logger.verbose){
                    ex.printStackTrace();
                }
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public URL getUrl() {
        return url;
    }
}
