package com.oblarex.aishufa.word;

/**
 * Tells whether a string is a decimal number that Float.valueOf reads, e.g. "12", "-1.5", ".5".
 */
public class NumericStrings {
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    }
}
