/*
 * Holds a list of per-promotion redemption records, each with a promo id, a redeemed flag and a
 * date string.
 */
package com.draratro.dtv.promos.model;

import java.util.List;

public class RedeemedPromoItems {

    public List<PromoItem> promos;

    /**
     * Non-static inner class, so each instance needs an enclosing RedeemedPromoItems.
     */
    public class PromoItem{
        public boolean isRedeemedByUser;
        public String promoId;

        public String redeemDate;
    }
}
