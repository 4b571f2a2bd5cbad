package com.draratro.dtv.promos.model;

/**
 * Product pricing data for API response parsing
 */
public class ProductPrice
{
    /**
     * SalePrice is a non-static inner class, so creating one needs an enclosing ProductPrice
     * instance.
     */
    public SalePrice product;

    /**
     * SalePrice pricing data
     */
    public class SalePrice
    {

        public UnitPrice currentPrice;

        public UnitPrice originalPrice;

        public String name;

        public String priceAlternateMessage;

        /**
         * UnitPrice pricing data
         */
        public class UnitPrice
        {

            public String currency;

            /**
             * The value is a boxed Float, so an absent value stays null instead of 0.
             */
            public Float value;
        }
    }
}
