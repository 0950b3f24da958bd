/*
 * Offers string encrypt and decrypt operations in two forms: one with an explicit key argument and
 * one without. Each forwards its arguments to the shared static dispatcher under its own integer
 * key and casts the result to String.
 */
package com.midatix.blesdk.utils.crypto;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;

public class AES {

    private static final String TAG = "AES";

    public static String decrypt(String data) throws Exception {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16168, null, new Object[]{data});
    }

    public static String encrypt(String data) throws Exception {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16162, null, new Object[]{data});
    }

    /**
     * The key travels as the second array element. Any failure surfaces as the declared Exception.
     */
    public static String encrypt(String data, String key) throws Exception {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16161, null, new Object[]{data, key});
    }

    public static String decrypt(String data, String key) throws Exception {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16167, null, new Object[]{data, key});
    }
}
