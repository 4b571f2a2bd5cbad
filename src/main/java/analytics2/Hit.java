/*
 * A hit is a parameter map plus a target URL and a Config, and runs as a Callable on the tracker's
 * executor. call() normalizes type and language, stamps send time and library version, and encodes
 * every parameter into the URL query with keys shortened by KeyEncoder. It then applies the
 * config's exclusion and inclusion patterns and the dry-run flag before issuing the request. The
 * outcome is kept as an HttpResponse, which stays null when nothing was sent or the request
 * failed.
 */
package analytics2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents one analytics data point sent by {@link Tracker#dispatch}.
 * Arguments must be set individually using the type appropriate setter.
 * Every hit has a type, 'event' by default.
 */
public class Hit extends ParamMap<Hit> implements Callable<Hit>, ParamKeys {

    public static final String TAG = "";

    /**
     * Default values and value enumerations for {@code type}.
     */
    public static final class HitType {
        public static final String EVENT = "event";
        public static final String PAGE_VIEW = "pageView";
        public static final String SCREEN_VIEW = "screenView";
    }

    /**
     * Default values and value enumerations for {@code networkType}.
     */
    public static final class NetworkType {
        public static final String ETHERNET = "ethernet";
        public static final String WIFI = "wifi";
    }

    /**
     * Shared by every Hit and incremented per construction to give each a sequential request id;
     * Tracker.reset sets it back to zero.
     */
    public static int requestCount = 0;

    public static final String TITLE_PARAM = "title";
    public static final String LOCATION_PARAM = "location";

    /**
     * Computed once from the JVM default locale at class load, for example "en-US"; later locale
     * changes are not picked up.
     */
    public static final String DEFAULT_LANGUAGE =
            Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    public String url;
    public Config config;
    public HttpResponse response;

    public Hit() {
        put(KEY_TYPE, HitType.EVENT);
        put(KEY_REQUEST_ID, "" + requestCount++);
        put(KEY_EMPTY, "" + (new Date()).getTime());
        // Default config so timeout and dry-run lookups work before setConfig supplies the
        // tracker's own.
        config = new Config(null, null);
    }

    public Hit(String url) {
        this();
        this.url = url;
    }

    public final void applyType() {

        String type = get(KEY_TYPE);
        if (type == null) {
            type = HitType.EVENT;
        }

        // A title forces a page view regardless of the stored type, and screenView is folded into
        // pageView; any other type string passes through unchanged. Example: type "screenView"
        // without a title becomes "pageView".
        if (get(TITLE_PARAM) != null) {
            type = HitType.PAGE_VIEW;
        }

        if (type.equalsIgnoreCase(HitType.SCREEN_VIEW)) {
            type = HitType.PAGE_VIEW;
        }

        put(KEY_TYPE, type);
    }

    public final void applyLanguage() {

        String langCountry = get(KEY_LANGUAGE);
        if (langCountry == null) {
            langCountry = DEFAULT_LANGUAGE;
        }

        put(KEY_LANGUAGE, langCountry);
    }

    public Hit setAction(String action) {
        put(KEY_ACTION, action);
        return this;
    }

    @Override
    public Hit call() {

        // Hits not yet given a URL by Tracker.dispatch are returned without building or sending
        // anything.
        if (url == null) {
            return this;
        }

        applyType();
        applyLanguage();

        // Overwrites the creation time so the value reflects when the hit is sent, which can be
        // much later for hits held while remote config loads.
        put(KEY_EMPTY, "" + (new Date()).getTime());
        put(KEY_VERSION, BuildInfo.versionName);

        HttpURLConnection connection = null;
        try {
            UrlQueryBuilder builder = new UrlQueryBuilder(new URI(url));
            for (Map.Entry<String, String> entry : getValues().entrySet()) {
                builder.addParameter(KeyEncoder.encode(entry.getKey()), entry.getValue());
            }
            String hitUrl = builder.build().toString();

            if (Logger.enabled) {
                Logger.logTagged(TAG, hitUrl);
            }

            // Filtering runs on the complete URL, so patterns can match the host, path or any
            // parameter.
            if (isExcluded(hitUrl)) {
                return this;
            }

            if (config.isDryRun()) {
                if (Logger.enabled) {
                    Logger.logTagged(TAG, "dry run, not sending hit");
                }
                return this;
            }

            connection = (HttpURLConnection) new URL(hitUrl).openConnection();
            // Timeout is stored in seconds; 5 becomes 5000 ms for both connect and read.
            connection.setConnectTimeout(config.getTimeout() * 1000);
            connection.setReadTimeout(config.getTimeout() * 1000);

            connection.connect();

            // Must be built before the finally block disconnects, since it reads status and
            // headers from the live connection.
            response = new HttpResponse(connection);

        } catch (URISyntaxException | IOException ex) {
            // Failures are swallowed; response keeps its previous value, null on a first send.
            if (Logger.verbose) {
                ex.printStackTrace();
            }
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }

        return this;
    }

    public Hit setCategory(String category) {
        put(KEY_CATEGORY, category);
        return this;
    }

    public Hit setConfig(Config config) {
        this.config = config;
        return this;
    }

    public final boolean isExcluded(String url) {

        if (null == config) {
            return false;
        }

        final Pattern excludePattern = config.getExcludePattern();
        final Pattern includePattern = config.getIncludePattern();

        // Exclusion is checked first and wins, so a URL matching both patterns is dropped. find()
        // matches anywhere: exclusions "debug" drops a URL ending in "?x=debug1".
        if (null != excludePattern) {
            final Matcher excludeMatcher = excludePattern.matcher(url);
            if (excludeMatcher.find()) {
                if (Logger.enabled) {
                    Logger.logTagged(TAG, "excluded");
                }
                return true;
            }
        }

        // With an inclusion pattern present, a URL lacking any match is dropped; without one,
        // everything not excluded passes.
        if (null != includePattern) {
            final Matcher includeMatcher = includePattern.matcher(url);
            if (!includeMatcher.find()) {
                if (Logger.enabled) {
                    Logger.logTagged(TAG, "did not match inclusions");
                }
                return true;
            }
        }

        return false;
    }

    public Hit setLabel(String label) {
        put(KEY_LABEL, label);
        return this;
    }

    public Hit setPage(String page) {
        put(KEY_PAGE, page);
        return this;
    }

    public Hit setPageViewLocation(String location) {
        put(LOCATION_PARAM, location);
        // Setting a location or title also marks the hit as a page view, which Tracker.dispatch
        // uses to record the last page view.
        put(KEY_TYPE, HitType.PAGE_VIEW);
        return this;
    }

    public Hit setPageViewTitle(String title) {
        put(TITLE_PARAM, title);
        put(KEY_TYPE, HitType.PAGE_VIEW);
        return this;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public Hit setPageUrl(String page) {
        // Same key as setPage, so the later of the two calls wins.
        put("page", page);
        return this;
    }

    public Hit setTitle(String title) {
        put(TITLE_PARAM, title);
        put(KEY_TYPE, HitType.PAGE_VIEW);
        return this;
    }

    public int getTimeout() {
        return config.getTimeout();
    }

    public Hit setType(String type) {
        put(KEY_TYPE, type);
        return this;
    }

    public Hit setHitType(String type) {
        return setType(type);
    }

    public Hit set(String key, String value) {
        return put(key, value);
    }

    public String getUrl() {
        return url;
    }

    public Hit setUrl(String url) {
        this.url = url;
        return this;
    }
}
