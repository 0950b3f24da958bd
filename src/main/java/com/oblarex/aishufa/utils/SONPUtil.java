package com.oblarex.aishufa.utils;

/**
 * A paper page's code packs its owner, book and page numbers as owner * 1000000 + book * 1000 + page.
 */
public class SONPUtil {

    public static int getOwnerID(int code) {
        return code / 1000000;
    }

    public static int getBookID(int code) {
        return code / 1000 % 1000;
    }

    public static int getPageID(int code) {
        return code % 1000;
    }
}
