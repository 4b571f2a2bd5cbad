/*
 * Maps parameter names from ParamKeys to the names written into hit URLs; Hit.call passes every
 * parameter key through encode.
 */
package analytics2;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes analytics request keys.
 *
 */
public class KeyEncoder implements ParamKeys {

    /**
     * Filled once in the static block before any encode call; it is public and mutable, so entries
     * added elsewhere affect every later hit.
     */
    public static final Map<String, String> encodings = new HashMap<>();

    static {
        encodings.put(KEY_APP_NAME, "");
        encodings.put(KEY_APP_VERSION, "");
        encodings.put(KEY_LANGUAGE, "");
        encodings.put(KEY_LOCATION, "");
        encodings.put(KEY_SOFTWARE_VERSION, "");
        encodings.put(KEY_VERSION, "");
        encodings.put(KEY_MODEL, "");
        encodings.put(KEY_NETWORK_TYPE, "");
        encodings.put(KEY_NETWORK_SPEED, "");
        encodings.put(KEY_CLIENT_ID, "");
        encodings.put(KEY_DEVICE_ID, "did");
        encodings.put(KEY_REQUEST_ID, "");
        encodings.put(KEY_SESSION_ID, "");
        encodings.put(KEY_TRACKING_ID, "");
        encodings.put(KEY_ACTION, "");
        encodings.put(KEY_CATEGORY, "");
        encodings.put(KEY_ERROR_CODE, "");
        encodings.put(KEY_HIT_TYPE, "");
        encodings.put(KEY_LABEL, "");
        encodings.put(KEY_STACK_TRACE, "");
        encodings.put(KEY_PAGE, "");
        encodings.put(KEY_EMPTY, "");
        encodings.put(KEY_TITLE, "");
        encodings.put(KEY_TYPE, "");
    }

    public static String encode(String key) {
        // Unmapped keys pass through unchanged, so a custom key set with Hit.set("foo", v) is sent
        // as "foo", while deviceId becomes "did".
        String encoded = encodings.get(key);
        return null == encoded ? key : encoded;
    }

}
