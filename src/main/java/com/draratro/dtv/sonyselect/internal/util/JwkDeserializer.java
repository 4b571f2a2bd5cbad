package com.draratro.dtv.sonyselect.internal.util;

import org.jose4j.lang.JoseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.jose4j.jwk.JsonWebKey;

/**
 * To support the Map format of a Jwk, this deserializer reads the JSON data as a map
 * and creates the JWK object from it.
 */
public class JwkDeserializer implements JsonDeserializer<JsonWebKey> {
    @Override
    public JsonWebKey deserialize(final JsonElement json, final Type typeOfT,
                                  final JsonDeserializationContext context) throws JsonParseException {
        // The JSON is read into a LinkedHashMap so keys keep their document order before the JWK
        // is built from the map.
        final Map map = (Map) context.deserialize(json, LinkedHashMap.class);
        try {
            return JsonWebKey.Factory.newJwk(map);
        } catch (JoseException e) {
            // The JoseException failure is rethrown as JsonParseException with the original cause kept.
            throw new JsonParseException("Unable to create JWK Object when parsing JSON", e);
        }
    }
}
