package app.core;

import va.p0_2;

public class NumberParser {
    /**
     * Returns null instead of throwing NumberFormatException for text that is not a float, and
     * also when p0_2.d is true.
     */
    public static Float parseFloatOrNull(String number) {
        if ( p0_2.d(number) == true  ) {
            return null;
        }

        Float result = null;
        try {
            result = Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }
}
