/*
 * Number helpers: parsing with zero defaults, price and discount text built with BigDecimal, list
 * extremes with fallbacks for empty lists, and an 11-digit phone pattern check.
 */
package com.lorbefen.mall.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;

public class NumberUtil {

    /** 0 when the text is not a number. */
    public static int strToInt(String s) {
        try {
            // A null s throws NullPointerException inside the try, so null also yields 0, as do "
            // 12x" and overflow; " 12 " parses to 12.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long strToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Cents (fen) as yuan with two decimals: 1234 gives "12.34". */
    public static String getFormatPrice(long fen) {
        // fen is taken as the unscaled value at scale 2, so no rounding happens: -5 gives "-0.05".
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    public static String getFormatPrice(String fen) {
        return getFormatPrice(strToLong(fen));
    }

    /** A discount with at most one decimal: 8.5 gives "8.5", 8.0 gives "8". */
    public static String getFormatDiscount(Double d) {
        // HALF_UP turns 8.25 into 8.3; toPlainString keeps 10.0 as "10" after stripTrailingZeros,
        // instead of "1E+1".
        return BigDecimal.valueOf(d).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static Long getLongMin(List<Long> list) {
        return list.isEmpty() ? Long.valueOf(0) : Collections.min(list);
    }

    public static Long getLongMax(List<Long> list) {
        return list.isEmpty() ? Long.valueOf(0) : Collections.max(list);
    }

    /** 1 (no discount) for an empty list. */
    public static double getDoubleMin(List<Double> list) {
        return list.isEmpty() ? 1 : Collections.min(list);
    }

    public static boolean matchPhone(String phone) {
        // matches needs the whole string: 1, then one of 3, 4, 5, 7 or 8, then nine digits, 11 in
        // all; "16…" or a 12-digit number fails.
        return phone != null && phone.matches("1[34578]\\d{9}");
    }
}
