package com.draratro.dtv.sonyselect.internal.util;

import java.lang.reflect.Type;
import java.util.List;

import lb.e_2;
import lb.k_2;
import lb.n_2;
import lb.q_2;

import sb.a_2;

/**
 * Json related utility.
 */
public final class JsonUtils {

    private JsonUtils() {}

    /**
     * Returns null when context is null, the key yields no element, or the element fails the A()
     * check. Otherwise parseGson converts the element to the list type.
     */
    public static <T> List<T> getAsList(n_2 context, String key, Class<T> type, e_2 parseGson) {
        if (context == null) {
            return null;
        }
        k_2 jsonElement = context.L(key);
        if (jsonElement == null || !jsonElement.A()) {
            return null;
        }
        Type listType = new a_2<List<T>>(){}.getType();
        return (List<T>) parseGson.n(jsonElement, listType);
    }

    /**
     * Returns null unless the element exists and passes both the D() and J() checks.
     */
    public static String getAsString(n_2 context, String key) {
        if (context == null) {
            return null;
        }
        k_2 jsonElement = context.L(key);
        if (jsonElement == null || !jsonElement.D()) {
            return null;
        }
        q_2 jsonPrimitive = jsonElement.u();
        if (!jsonPrimitive.J()) {
            return null;
        }
        return jsonPrimitive.z();
    }
}
