package app.core;

import util.StringUtil;

public class NumberParser {
    /**
     * Returns null instead of throwing NumberFormatException for text that is not a float, and
     * also when StringUtil.isEmpty is true.
     */
    public static Float parseFloat(String number) {
        if ( StringUtil.isEmpty(number) == true  ) {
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
