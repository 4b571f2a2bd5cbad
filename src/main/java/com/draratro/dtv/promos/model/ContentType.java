/*
 * Lists seven content kinds as enum constants, named exactly as written.
 */
package com.draratro.dtv.promos.model;

public enum ContentType {
    typeA,
    typeB,
    typeAB,
    poster,
    promo,
    survey,
    product;

}
