/*
 * Turns each double into its decimal string before working on it with BigDecimal, so 0.1 enters as
 * exactly 0.1 and not as its binary approximation.
 */
package com.example.administrator.zgscsc;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for doubles.
 */
public class Jjcc {
    private static final int DIV_SCALE = 10;

    /**
     * Rounds half up to 10 decimal places; a v2 of 0 throws ArithmeticException.
     */
    public static double div(double v1, double v2) {
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
