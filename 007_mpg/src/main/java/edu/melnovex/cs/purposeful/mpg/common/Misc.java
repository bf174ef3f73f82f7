/*
 * Small helpers for logging double arrays and comparing doubles.
 */
package edu.melnovex.cs.purposeful.mpg.common;

import java.util.Arrays;

public final class Misc {

    private static final double EPSILON = 1e-10;
    private static final int MAX_DISPLAY_LENGTH = 20;

    private Misc() {
    }

    /**
     * Short printable form; long arrays are cut after the first entries, null prints as "null".
     */
    public static String toDisplay(double[] values) {
        // With 25 values, this prints the first 20 and then ", ... (25 values)]" in place of the
        // closing bracket.
        if (values == null || values.length <= MAX_DISPLAY_LENGTH) {
            return Arrays.toString(values);
        }
        String head = Arrays.toString(Arrays.copyOf(values, MAX_DISPLAY_LENGTH));
        return new StringBuilder(head.substring(0, head.length() - 1)).append(", ... (").append(values.length).append(" values)]").toString();
    }

    public static boolean roughlyEquals(double value1, double value2) {
        // The tolerance is absolute at 1e-10, and NaN never compares equal.
        return Math.abs(value1 - value2) <= EPSILON;
    }
}
