/*
 * Starts the Umeng common SDK with the given app key and push secret, under the fixed channel
 * "kaixin" and as a phone device, then adjusts analytics: crash capture off, process events on and
 * automatic page collection.
 */
package com.oblarex.aishufa.utils.umeng;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmInitConfig {

    private static final String TAG = UmInitConfig.class.getName();
    private Handler handler;

    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";


    public void UMinit(Context context, String appkey, String pushSecret) {
        UMConfigure.init(context
                , appkey
                , "kaixin"
                , UMConfigure.DEVICE_TYPE_PHONE
                , pushSecret);
        MobclickAgent.setCatchUncaughtExceptions(false);

        UMConfigure.setProcessEvent(true);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
