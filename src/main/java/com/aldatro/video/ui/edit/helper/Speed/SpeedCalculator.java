package com.aldatro.video.ui.edit.helper.Speed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on times in seconds, so that comparisons are not thrown off by binary
 * floating-point noise.
 */
public class SpeedCalculator {

    /**
     * a - b, computed on the decimal forms of both and rounded to the given scale. For example,
     * 0.3 - 0.1 at scale 2 gives 0.2, not 0.19999999999999998.
     */
    public static double subtract(double a, double b, int scale, RoundingMode mode) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, mode).doubleValue();
    }
}
