/*
 * Provides static checks on numeric values.
 */
package SeldeRo;

import java.math.BigDecimal;

/**
 * Helpers for numbers.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /**
     * @return true for a Number, or for text that reads as one, such as "1234.5".
     */
    public static boolean isNumber(Object value) {
        if (value instanceof Number) {
            return true;
        }
        if (!(value instanceof String)) {
            return false;
        }
        try {
            // BigDecimal accepts forms such as " 1e3 " after trimming, but refuses "1,234". A null
            // or any other non-String, non-Number value gives false.
            new BigDecimal(((String) value).trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
