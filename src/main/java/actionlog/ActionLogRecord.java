package actionlog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the map-backed metadata records that the action log sends: each record keeps its values
 * under their log keys.
 */
public abstract class ActionLogRecord {

    private final Map<String, Object> values = new HashMap<>();

    public ActionLogRecord() {
    }

    public ActionLogRecord(Map<String, Object> map) {
        if (map != null) {
            values.putAll(map);
        }
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        values.putAll(map);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * Copies this record's values into the given map.
     */
    public void copyTo(Map<String, Object> map) {
        map.putAll(values);
    }

    public void addToMap(Map<String, Object> map) {
        copyTo(map);
    }
}
