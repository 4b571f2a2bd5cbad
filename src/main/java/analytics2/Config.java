/*
 * Carries tracker settings as string key/value pairs plus two compiled regex patterns.
 * Constructors fill missing keys through applyDefaults, so getters such as getTimeout and
 * getLogLevel have a stored value to parse. Tracker reads it when built and may later merge a
 * remote JSON map into it through putAll, which re-normalizes the base URL and compiles the
 * exclusion and inclusion patterns. Each Hit then consults it for timeout, dry run and filtering
 * when sent.
 */
package analytics2;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds configuration parameters for the {@link Tracker} singleton.
 */
public class Config extends ParamMap<Config> {

    public static final String KEY_BASE_URL = "baseUrl";
    public static final String KEY_DRY_RUN = "";
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_CONFIG_URL = "configUrl";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_IMAGE_NAME = "imageName";
    public static final String KEY_EXCLUSIONS = "exclusions";
    public static final String KEY_INCLUSIONS = "inclusions";
    public static final String KEY_TRACKING_ID = "trackingId";
    public static final String KEY_LOG_LEVEL = "logLevel";
    public static final String KEY_TIMEOUT = "timeout";

    /**
     * Compiled from the exclusions setting; Hit.isExcluded drops any hit whose full URL contains a
     * match.
     */
    public Pattern excludePattern;
    /**
     * Compiled from the inclusions setting; when set, a hit URL must contain a match or it is
     * dropped.
     */
    public Pattern includePattern;

    public Config(String trackingId) {
        setTrackingId(trackingId);
        applyDefaults();
    }

    public Config(String trackingId, String clientId) {
        this(trackingId);
        setClientId(clientId);
    }

    /**
     * Copies every stored pair and shares the source's two Pattern objects, then fills only the
     * keys the source lacked; a null source yields a default config.
     */
    public Config(Config config) {
        super(config);
        if (null != config) {
            excludePattern = config.getExcludePattern();
            includePattern = config.getIncludePattern();
        }
        applyDefaults();
    }

    /**
     * Parses an integer value, falling back to the default when it is missing or malformed.
     */
    public final int getInt(String key, int defaultValue) {
        // A missing key makes get return null, which Integer.valueOf rejects with
        // NumberFormatException, so absent values also fall back: "12" gives 12, "5s" gives
        // defaultValue.
        try {
            return Integer.valueOf(get(key));
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    public Config setBaseUrl(String baseUrl) {
        put(KEY_BASE_URL, baseUrl.replaceAll("/$", ""));
        return this;
    }

    public String getClientId() {
        return get(KEY_CLIENT_ID);
    }

    public Config setClientId(String clientId) {
        put(KEY_CLIENT_ID, clientId);
        return this;
    }

    public Config setConfigUrl(String configUrl) {
        put(KEY_CONFIG_URL, configUrl);
        return this;
    }

    public Config setDryRun(boolean dryRun) {
        put(KEY_DRY_RUN, dryRun ? "true" : "false");
        return this;
    }

    public boolean isDryRun() {
        String val = get(KEY_DRY_RUN);
        // Case-insensitive, so "TRUE" counts; any other value or a missing key means hits are
        // sent.
        return (null != val && val.equalsIgnoreCase("true"));
    }

    public Pattern getExcludePattern() {
        return excludePattern;
    }

    public Config setExcludePattern(String exclusions) {
        // Pattern.compile throws PatternSyntaxException on a malformed expression; null clears the
        // filter.
        this.excludePattern = null == exclusions ? null : Pattern.compile(exclusions);
        return this;
    }

    public Config setImageName(String imageName) {
        put(KEY_IMAGE_NAME, imageName);
        return this;
    }

    public String getImageUrl() {
        String baseUrl = get(KEY_BASE_URL);
        String imageName = get(KEY_IMAGE_NAME);
        if (null == baseUrl || null == imageName) {
            return null;
        }
        return baseUrl + (new StringBuilder()).append("/").append(get(KEY_IMAGE_NAME));
    }

    public Pattern getIncludePattern() {
        return includePattern;
    }

    public Config setIncludePattern(String inclusions) {
        this.includePattern = null == inclusions ? null : Pattern.compile(inclusions);
        return this;
    }

    /**
     * Only writes keys that are still absent, so calling it after a copy, or after remote values
     * arrive, never overrides existing values.
     */
    public final void applyDefaults() {

        if (null == get(KEY_BASE_URL)) {
            setBaseUrl("");
        }

        if (get(KEY_IMAGE_NAME) == null) {
            setImageName("sa.gif");
        }

        if (get(KEY_LOG_LEVEL) == null) {
            setLogLevel(Logger.Verbosity.VERBOSITY_OFF);
        }

        if (get(KEY_TIMEOUT) == null) {
            setTimeout(ConfigDefaults.DEFAULT_TIMEOUT);
        }

        if (get(KEY_CONFIG_URL) == null) {
            setConfigUrl("");
        }

        if (get(KEY_DRY_RUN) == null) {
            setDryRun(false);
        }

    }

    public int getLogLevel() {
        return getInt(KEY_LOG_LEVEL, Logger.Verbosity.VERBOSITY_OFF);
    }

    public Config setLogLevel(int level) {
        put(KEY_LOG_LEVEL, "" + level);
        return this;
    }

    @Override
    public Config putAll(Map<String, String> values) {
        super.putAll(values);
        setBaseUrl(get(KEY_BASE_URL));
        if (null == getExcludePattern()) {
            setExcludePattern(get(KEY_EXCLUSIONS));
        }
        if (null == getIncludePattern()) {
            setIncludePattern(get(KEY_INCLUSIONS));
        }
        return this;
    }

    public int getTimeout() {
        return getInt(KEY_TIMEOUT, ConfigDefaults.DEFAULT_TIMEOUT);
    }

    public Config setTimeout(int value) {
        put(KEY_TIMEOUT, "" + value);
        return this;
    }

    public String getTrackingId() {
        return get(KEY_TRACKING_ID);
    }

    public Config setTrackingId(String propertyId) {
        put(KEY_TRACKING_ID, propertyId);
        return this;
    }

    public static final class ConfigDefaults {

        public static final String DEFAULT_CONFIG_URL = "";
        public static final String DEFAULT_EXCLUSIONS = "";
        public static final boolean DEFAULT_DRY_RUN = false;
        /**
         * In seconds; Hit and Tracker multiply it by 1000 for connect and read timeouts.
         */
        public static final int DEFAULT_TIMEOUT = 5;
    }
}
