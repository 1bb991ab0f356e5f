package com.base.basetoolutilsmodule.density;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatUtils {

    /** value rounded half up to scale decimals, e.g. round(2.345, 2) = 2.35. */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** The float as written (1.005f rounds to 1.01), not its binary neighbour. */
    public static float round(float value, int scale) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    public static double formatDecimal(double value, int scale) {
        return round(value, scale);
    }

    public static float formatDecimal(float value, int scale) {
        return round(value, scale);
    }
}
