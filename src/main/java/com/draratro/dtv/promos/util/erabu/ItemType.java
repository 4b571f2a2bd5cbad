/*
 * String constants naming kinds of item, such as card, poster, promo, survey and page items; the
 * class holds no state, and its private constructor keeps it from being instantiated.
 */
package com.draratro.dtv.promos.util.erabu;

public final class ItemType {
    private ItemType() {
    }

    /**
     * Some values end in "Item" and others are bare words, so match each value exactly rather than
     * deriving it from the constant's name.
     */
    public static final String NAME_CARD = "cardItem";
    public static final String NAME_POSTER = "posterItem";
    public static final String NAME_PROMO = "bonusAppPromoItem";
    public static final String NAME_LEGAL = "legal";
    public static final String NAME_PROV2 = "provisionV2";
    public static final String NAME_NOTIFICATION = "notification";
    public static final String NAME_SURVEY = "surveyItem";
    public static final String NAME_OPTIN = "optin";
    public static final String NAME_PAGE = "page";
    public static final String NAME_SETTING = "setting";
    public static final String NAME_PRODUCT = "product";
    public static final String NAME_PAGEGROUPCONFIG = "pageGroupConfig";
    public static final String NAME_SECTION = "sectionItem";
}
