/*
 * Wraps one private SharedPreferences file for typed reads and writes of any key, plus three fixed
 * session keys written together by putCode and read back one at a time. Each getInstance call
 * builds a new wrapper over the same preferences file, so instances share state through the file,
 * not through fields. Every write goes through apply, so the change is in memory at once and
 * reaches disk in the background.
 */
package com.oblarex.aishufa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's stored settings and the signed-in user's tokens, in one preferences file.
 */
public class SPUtils {

    private static final String NAME = "sp_config";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_AUTH_CODE = "auth_code";

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // Only the application context is used, so the wrapper keeps no reference to an activity
        // passed in.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    /**
     * The release channel from the manifest's UMENG_CHANNEL meta-data, or null when it has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data block gives null, and so does a missing or non-string
            // entry.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0f);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Keeps the passport session of the signed-in user.
     */
    public void putCode(String authToken, String userId, String authCode) {
        // All three values go through one editor, so a reader sees either the old set or the new
        // one, never a mix.
        sp.edit().putString(KEY_AUTH_TOKEN, authToken).putString(KEY_USER_ID, userId)
                .putString(KEY_AUTH_CODE, authCode).apply();
    }

    public String getAuth_token() {
        // Gives "" when no session has been stored, the same default getString uses.
        return sp.getString(KEY_AUTH_TOKEN, "");
    }

    public String getUserId() {
        return sp.getString(KEY_USER_ID, "");
    }
}
