/*
 * Wraps one HTTP response (request URL, status code, body text and header map) and answers
 * questions about it: which status class it falls in, single header values, and hints for caching
 * and retrying. Header reads go through getLastHeader, which takes the last value listed for a
 * name, and getMaxAgeHeader passes the Cache-Control value to parseMaxAgeHeader. Both
 * X-Retry-After methods treat a 202 status without that header as a failure: they record an error
 * id made of the tag followed by "_904" on the given WebConnection and then throw SyncException.
 */
package com.draratro.dtv.sonyselect.internal.net;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectResponse {

    /**
     * Exclusive upper bound for hasAnyErrorStatusCode, which therefore accepts 400 to 599.
     */
    public static final int HTTP_STATUS_MAX = 600;
    /**
     * getRetryAfterHeader hands this to Utils.parseInt as the fallback value for the Retry-After
     * header.
     */
    public static final int SYNC_TIME_NONE = -1;
    /**
     * Lower bound, in milliseconds, for the wait that getRetryAfter computes.
     */
    public static final int DEFAULT_WAITTIME = 500;
    public static final Pattern MAX_AGE_PATTERN = Pattern.compile("max-age=(\\d+)");
    public static final Pattern NO_CACHE = Pattern.compile("no-cache");

    private final String mUrl;
    private final int mStatusCode;
    private final String mContent;
    private final Map<String, List<String>> mHeaderFields;

    public SelectResponse(String url, int statusCode, String content,
                          Map<String, List<String>> headerFields) {
        mUrl = url;
        mStatusCode = statusCode;
        mContent = content;
        mHeaderFields = headerFields;
    }

    /**
     * Looks the name up as a key of the header map as given and returns the last value in its
     * list. Returns null when the key is absent or its list is empty.
     */
    private String getLastHeader(String key) {

        if (mHeaderFields.containsKey(key)) {
            List<String> values = mHeaderFields.get(key);

            if (!Utils.isEmpty(values)) {
                return values.get(values.size() - 1);
            }
        }

        return null;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentTypeHeader() {
        return getLastHeader("Content-Type");
    }

    public String getEtagHeader() {
        return getLastHeader("ETag");
    }

    public int getMaxAgeHeader(int defaultAge) {
        String cacheControl = getLastHeader("Cache-Control");

        return parseMaxAgeHeader(cacheControl, defaultAge);
    }

    public String getRequestUrl() {
        return mUrl;
    }

    /**
     * Returns 0 for any status other than 202. For 202, the first X-Retry-After value is read as
     * seconds and converted to milliseconds: "3" gives 3000, while "0" gives 0, which is raised to
     * 500. A value that Integer.parseInt cannot read throws NumberFormatException.
     */
    public int getRetryAfter(String tag, WebConnection webConnection) throws SyncException {
        int waitTime = 0;

        if (mStatusCode == HttpURLConnection.HTTP_ACCEPTED) {
            if (mHeaderFields.containsKey("X-Retry-After")) {
                List<String> retryAfters = mHeaderFields.get("X-Retry-After");
                waitTime = Integer.parseInt(retryAfters.get(0)) * 1000;

                if (waitTime <= DEFAULT_WAITTIME) {
                    waitTime = DEFAULT_WAITTIME;
                }
            } else {
                webConnection.addConnectionErrorId(tag + "_904");
                throw new SyncException("X-Retry-After is not contained");
            }
        }

        return waitTime;
    }

    public int getRetryAfterHeader() {
        String retryAfter = getLastHeader("Retry-After");

        return Utils.parseInt(retryAfter, SYNC_TIME_NONE);
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean hasAnyErrorStatusCode() {
        return (getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) &&
                       (getStatusCode() < HTTP_STATUS_MAX);
    }

    public boolean hasBadRequest() {
        return getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST;
    }

    public boolean hasContent() {
        return !Utils.isEmpty(mContent);
    }

    public boolean hasForbidden() {
        return getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public boolean hasInternalSeverError() {
        return getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    public boolean hasNotFound() {
        return getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND;
    }

    public boolean hasNotModifiedStatusCode() {
        return getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public boolean hasPendingStatusCode() {
        return getStatusCode() == HttpURLConnection.HTTP_ACCEPTED;
    }

    /**
     * Makes the same 202 and X-Retry-After check as getRetryAfter, with the same recorded error id
     * and exception, but does not read the value.
     */
    public boolean hasRetryAfter(String tag, WebConnection webConnection) throws SyncException {
        if (mStatusCode == HttpURLConnection.HTTP_ACCEPTED) {
            if (mHeaderFields.containsKey("X-Retry-After")) {
                return true;
            } else {
                webConnection.addConnectionErrorId(tag + "_904");
                throw new SyncException("X-Retry-After is not contained");
            }
        } else {
            return false;
        }
    }

    /**
     * True for 400 to 499.
     */
    public boolean hasRetryFromRegisterCode() {
        return (getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST) &&
                       (getStatusCode() < HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

    /**
     * True for 200 to 299.
     */
    public boolean hasSuccessStatusCode() {
        return (getStatusCode() >= HttpURLConnection.HTTP_OK) &&
                       (getStatusCode() < HttpURLConnection.HTTP_MULT_CHOICE);
    }

    public boolean hasUnauthorized() {
        return getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * no-cache is checked first and wins wherever it appears, so "no-cache, max-age=60" gives 0.
     * Otherwise the digits of the first max-age are used, so "public, max-age=120" gives 120. An
     * empty value, or one without max-age, gives defaultMaxAge.
     */
    public int parseMaxAgeHeader(String cacheControl, int defaultMaxAge) {
        if (!Utils.isEmpty(cacheControl)) {
            Matcher noCacheMatcher = NO_CACHE.matcher(cacheControl);

            if (noCacheMatcher.find()) {
                return 0;
            } else {
                Matcher maxAgeMacher = MAX_AGE_PATTERN.matcher(cacheControl);

                if (maxAgeMacher.find()) {
                    return Utils.parseInt(maxAgeMacher.group(1), defaultMaxAge);
                }
            }
        }

        return defaultMaxAge;
    }
}
