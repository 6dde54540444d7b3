package org.telegram.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {

    /** value / divisor with two decimals, e.g. div(12345, 100) is "123.45". */
    public static String div(double value, double divisor) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP).toPlainString();
    }
}
