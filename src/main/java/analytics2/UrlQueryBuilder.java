/*
 * Starts from a URI's existing raw query, appends name=value pairs encoded as UTF-8 form data, and
 * rebuilds the URI with the combined query; the query buffer is the only state and grows with each
 * addParameter call.
 */
package analytics2;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Appends encoded query parameters to a URI.
 */
public class UrlQueryBuilder {

    public final URI uri;
    public final StringBuilder query = new StringBuilder();

    public UrlQueryBuilder(URI uri) {
        this.uri = uri;
        // The raw query is kept still encoded, so existing parameters are not encoded a second
        // time.
        if (null != uri.getRawQuery()) {
            query.append(uri.getRawQuery());
        }
    }

    public UrlQueryBuilder addParameter(String name, String value) {
        // A null value skips the whole pair, so optional parameters can be chained without checks.
        if (null == value) {
            return this;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(encode(name)).append('=').append(encode(value));
        return this;
    }

    public URI build() throws URISyntaxException {
        String base = uri.toString();
        int queryStart = base.indexOf('?');
        if (queryStart >= 0) {
            base = base.substring(0, queryStart);
        }
        return new URI(query.length() == 0 ? base : base + "?" + query);
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
