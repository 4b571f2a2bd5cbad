package com.draratro.dtv.sonyselect.internal.util;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.google.gson.reflect.TypeToken;

/**
 * Json related utility.
 */
public final class JsonUtils {

    private JsonUtils() {}

    /**
     * Returns null when context is null, the key yields no element, or the element fails the isJsonArray()
     * check. Otherwise parseGson converts the element to the list type.
     */
    public static <T> List<T> getAsList(JsonObject context, String key, Class<T> type, Gson parseGson) {
        if (context == null) {
            return null;
        }
        JsonElement jsonElement = context.get(key);
        if (jsonElement == null || !jsonElement.isJsonArray()) {
            return null;
        }
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        return (List<T>) parseGson.fromJson(jsonElement, listType);
    }

    /**
     * Returns null unless the element exists and passes both the isJsonPrimitive() and isString() checks.
     */
    public static String getAsString(JsonObject context, String key) {
        if (context == null) {
            return null;
        }
        JsonElement jsonElement = context.get(key);
        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
        if (!jsonPrimitive.isString()) {
            return null;
        }
        return jsonPrimitive.getAsString();
    }
}
