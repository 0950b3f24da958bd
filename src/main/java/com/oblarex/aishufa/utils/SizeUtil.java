package com.oblarex.aishufa.utils;

public class SizeUtil {

    /**
     * Millimetres on paper to pixels on a screen of the given density (dots per inch).
     */
    public static int mmToPx(float mm, int densityDpi) {
        return Math.round(mm / 25.4f * densityDpi);
    }
}
