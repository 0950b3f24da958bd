package com.oblarex.aishufa.word;

/**
 * Float Utility Class.
 */
public class FloatUtils {
    /**
     * Converts value to Float.
     *
     * @param value inserted value
     * @return float value of the string, 0 if the value is null or its string is not numeric.
     */
    public static float toFloat(Object value) {
        // Null and non-numeric input both give 0, indistinguishable from a real "0".
        if (value != null && NumericStrings.isNumeric(value.toString())) {
            return Float.valueOf(value.toString());
        }
        return 0;
    }

    /**
     * Converts value to Float, rounded to a step of 1 / factor.
     *
     * @param value   inserted value
     * @param factor  rounding factor
     * @return the rounded float value, 0 if the value is null or its string is not numeric.
     */
    public static float toFloatRounded(Object value, float factor) {
        // Rounds to steps of 1/factor: "1.26" with factor 10 gives round(12.6)=13, then 1.3.
        if (value != null && NumericStrings.isNumeric(value.toString())) {
            int rounded = Math.round(Float.valueOf(value.toString()) * factor);
            return rounded / factor;
        }
        return 0;
    }

    /**
     * This isEmpty check for null or length 0
     *
     * @param str
     *            the String to check (may be null)
     * @return boolean (true if empty or null)
     */
    public static boolean isEmpty(String str) {
        // A string holding only whitespace does not count as empty.
        return str == null || str.equals("");
    }

    /**
     * Converts the pressure value to a linewidth for drawing strokes.
     *
     * @param pressure the pressure value
     * @return linewidth value
     */
    public static float pressureToLinewidth(int pressure) {
        // (pressure - 31) / 224, never below 0
        float linewidth = (pressure - 31.0f) / 224.0f;
        if (linewidth < 0) {
            linewidth = 0.0f;
        }
        // Examples: pressure 255 gives 1.0, 143 gives 0.5, and 31 or below gives 0. Nothing caps
        // values above 255.
        return linewidth;
    }
}
