package com.draratro.dtv.sonyselect.internal.util;

import fl.h_2;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import lb.i_2;
import lb.j_2;
import lb.k_2;
import lb.o_2;

import yk.e_2;

/**
 * To support the Map format of a Jwk, this deserializer reads the JSON data as a map
 * and creates the JWK object from it.
 */
public class JwkDeserializer implements j_2<e_2> {
    @Override
    public e_2 deserialize(final k_2 json, final Type typeOfT,
                                  final i_2 context) throws o_2 {
        // The JSON is read into a LinkedHashMap so keys keep their document order before the JWK
        // is built from the map.
        final Map map = (Map) context.c(json, LinkedHashMap.class);
        try {
            return e_2.a_2.c(map);
        } catch (h_2 e) {
            // The h_2 failure is rethrown as o_2 with the original cause kept.
            throw new o_2("Unable to create JWK Object when parsing JSON", e);
        }
    }
}
