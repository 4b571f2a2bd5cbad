/*
 * Builds SelectRequest objects that carry a URL and a map of HTTP headers. The constructor fixes
 * the User-Agent string once. Each createRequest call then builds a new header map from that
 * string, an Accept-Language value taken from the current default locale, and any custom headers
 * given at construction. The two-argument createRequest appends query parameters to the URL first
 * and then passes the result to the one-argument form.
 */
package com.draratro.dtv.sonyselect.internal.net;

import android.net.Uri;
import android.os.Build;

import com.draratro.dtv.sonyselect.internal.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectRequestFactory {
    private static final String LOG_TAG = SelectRequestFactory.class.getName();

    private static final String ANDROID_VERSION = Build.VERSION.RELEASE;
    private static final String DEVICE = Build.MODEL;
    private static final String BUILD_ID = Build.ID;
    private static final String SDK_VERSION = "1.1.0";
    private final String mUserAgent;
    private final Map<String, String> mCustomRequestHeader;

    public SelectRequestFactory(String appName, String appVersion, String clientId,
                                Map<String, String> customHeader) {
        // With app "App" 2.0, Android 9, model "M", build "B" and client id "c" this gives
        // "SonySelectSDK/1.1.0 App/2.0 (Android 9; M/B; c )", including the space before the
        // closing parenthesis.
        mUserAgent = "SonySelectSDK/" + SDK_VERSION + " " + appName + "/" + appVersion
                + " (Android " + ANDROID_VERSION + "; " + DEVICE
                + "/" + BUILD_ID + "; " + clientId + " )";

        // The caller's map is kept rather than a copy, so entries the caller changes later show up
        // in requests built afterwards.
        mCustomRequestHeader = customHeader;
    }

    private String addQueryParamsToUrl(String urlString, Map<String, String> queryParams) {
        Uri.Builder builder = Uri.parse(urlString).buildUpon();

        // appendQueryParameter encodes each key and value and adds them after any query already in
        // the URL.
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build().toString();
    }

    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        setUserAgentHeader(headers);
        setAcceptLanguageHeader(headers, Locale.getDefault());
        // Put last, so a custom entry whose key is exactly "User-Agent" or "Accept-Language"
        // replaces the computed value.
        setCustomHeader(headers);

        return headers;
    }

    private void setAcceptLanguageHeader(Map<String, String> headers, Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (Utils.isEmpty(language)) {
            language = null;
        }

        if (Utils.isEmpty(language)) {
            return;
        }

        // A locale of en_US yields "en-US" and a locale with no country yields "en". A locale with
        // an empty language returns above and adds no header.
        String value = language;
        if (!Utils.isEmpty(country)) {
            value = value + "-" + country;
        }
        headers.put("Accept-Language", value);
    }

    private void setCustomHeader(Map<String, String> headers) {
        if (!Utils.isEmpty(mCustomRequestHeader)) {
            headers.putAll(mCustomRequestHeader);
        }
    }

    private void setUserAgentHeader(Map<String, String> headers) {
        headers.put("User-Agent", mUserAgent);
    }

    public SelectRequest createRequest(String urlString) {
        Map<String, String> headers = buildHeaders();

        return new SelectRequest(urlString, headers);
    }

    public SelectRequest createRequest(String urlString, Map<String, String> queryParams) {
        String requestString = urlString;

        if (!Utils.isEmpty(queryParams)) {
            requestString = addQueryParamsToUrl(urlString, queryParams);
        }

        return createRequest(requestString);
    }
}
