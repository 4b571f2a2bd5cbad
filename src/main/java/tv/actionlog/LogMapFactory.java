package tv.actionlog;

import java.util.HashMap;

/**
 * LogMap factory Class
 * For internal use. You do not need to use it.
 *
 */
 public final class LogMapFactory {

    /**
     * Generate new HashMap with two KVSs.
     *
     * @param key1 The first key
     * @param value1 The first value
     * @param key2 The second key
     * @param value2 The second value
     * @return A HashMap with two KVSs
     */
    public static HashMap newLogParams(String key1, String value1, String key2, String value2) {
        // If key2 equals key1, value2 replaces value1 and the map holds a single entry.
        HashMap<String, Object> logMap = new HashMap<String, Object>();

        logMap.put(key1, value1);
        logMap.put(key2, value2);

        return logMap;
    }
}
