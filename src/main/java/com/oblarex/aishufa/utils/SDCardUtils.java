package com.oblarex.aishufa.utils;

import java.io.File;

public class SDCardUtils {

    /**
     * Where downloaded installers are kept.
     */
    public static String getApkPath() {
        return DeviceUtils.getSDCardPath() + File.separator + "Download";
    }
}
