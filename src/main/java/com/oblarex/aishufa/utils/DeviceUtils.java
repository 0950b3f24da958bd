/*
 * Two file helpers: the external storage root as an absolute path, and an existence check that
 * treats null as absent.
 */
package com.oblarex.aishufa.utils;

import android.os.Environment;

import java.io.File;

public class DeviceUtils {

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
