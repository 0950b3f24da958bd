package com.oblarex.aishufa.utils.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Umeng analytics: pre-initialised at every start, started only after the user's consent.
 */
public class UmengHelper {

    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String PUSH_SECRET = "YOUR_UMENG_PUSH_SECRET";
    private static final String CHANNEL = "kaixin";

    public static void preInit(Context context) {
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    public static void init(Context context) {
        new UmInitConfig().UMinit(context, APP_KEY, PUSH_SECRET);
    }
}
