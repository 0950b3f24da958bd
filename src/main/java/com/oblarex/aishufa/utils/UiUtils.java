/*
 * Measures and empties the app's internal and external cache directories by recursive walks, and
 * adds small helpers that mask a phone number and set up a RecyclerView. sizeOf and deleteContents
 * both recurse through listFiles and treat a null listing as empty.
 */
package com.oblarex.aishufa.utils;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Locale;

public class UiUtils {

    /**
     * The size of the app's caches, internal and external, as text such as "0K" or "1.25MB".
     */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // Thresholds are binary. 1536 bytes is 1.5 KB and prints as "2K" after %.0f rounding;
        // 1048576 bytes reaches 1024 KB and prints "1.00MB".
        if (kb < 1024) return String.format(Locale.getDefault(), "%.0fK", kb);
        double mb = kb / 1024;
        if (mb < 1024) return String.format(Locale.getDefault(), "%.2fMB", mb);
        return String.format(Locale.getDefault(), "%.2fGB", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Hides the middle four digits of an 11-digit phone number: 13812345678 gives 138****5678.
     */
    public static String PhoneNumber(String phone) {
        // Null, or any length other than 11, is returned unchanged.
        if (phone == null || phone.length() != 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void configRecycleView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells the list that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            // Children are emptied first because File.delete fails on a non-empty directory. The
            // cache directories themselves are kept.
            child.delete();
        }
    }
}
