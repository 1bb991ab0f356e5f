package com.aldatro.video.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats a number with at most the given count of decimals (half up), without trailing zeros.
 */
public class FloatFormatter {
    public static String format(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
