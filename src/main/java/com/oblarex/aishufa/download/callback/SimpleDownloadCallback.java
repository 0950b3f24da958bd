package com.oblarex.aishufa.download.callback;

import java.io.File;

/**
 * Download events, all delivered on the main thread; override the ones needed. Progress is in
 * percent, 0 to 100.
 */
public class SimpleDownloadCallback {

    public void onStart(long currentSize, long totalSize, float progress) {
    }

    public void onProgress(long currentSize, long totalSize, float progress) {
    }

    public void onFinish(File file) {
    }

    public void onError(String error) {
    }

    public void onPause() {
    }

    public void onWait() {
    }
}
