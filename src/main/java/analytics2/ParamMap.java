/*
 * Fluent String-to-String map base; T is the subclass, so put and putAll return it for chaining
 * without casts at call sites.
 */
package analytics2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key/value pair abstraction for {@link Hit} and {@link Tracker}.
 */
public class ParamMap<T extends ParamMap> {

    public Map<String, String> values;

    {
        values = new HashMap<>();
    }

    public ParamMap() {
    }

    /**
     * Copies through put one entry at a time; a null source leaves the map empty.
     */
    public ParamMap(ParamMap params) {
        this();
        if (null != params) {
            for (Map.Entry entry : (Set<Map.Entry>) params.getValues().entrySet()) {
                put((String) entry.getKey(), (String) entry.getValue());
            }
        }
    }

    public T mergeFrom(ParamMap params) {
        for (Map.Entry entry : (Set<Map.Entry>) params.getValues().entrySet()) {
            final String key = (String) entry.getKey();
            // Fills only keys this map lacks or maps to null, so the hit's own values win: hit
            // category "a" stays when the session has category "b".
            if (null == get(key)) {
                put(key, (String) entry.getValue());
            }
        }
        return (T) this;
    }

    public Map<String, String> getValues() {
        return values;
    }


    public T put(String key, String value) {
        values.put(key, value);
        return (T) this;
    }

    public String get(String key) {
        return values.get(key);
    }

    public T putAll(Map<String, String> values) {
        this.values.putAll(values);
        return (T) this;
    }
}
