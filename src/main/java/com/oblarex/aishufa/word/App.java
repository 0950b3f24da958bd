/*
 * Acts as the process-wide application object: it publishes itself through a static instance,
 * keeps user settings and the logged-in user in one private preferences file, and tracks open
 * screens. In onCreate it reads the app version and restores thickness and the saved user from
 * preferences. BaseActivity instances report creation, resume and destruction here, so the list's
 * last entry is the most recently resumed screen, which activityNotTop compares against. A pending
 * update notice stored by setVersionInfo is shown by activityCreate on each later-created screen
 * other than HelloActivity. A lifecycle callback separately keeps a weak reference to the resumed
 * activity in Constants.
 */
package com.oblarex.aishufa.word;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.draw.Constants;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqSysVersion;
import com.oblarex.aishufa.request.ReqUserLogin;
import com.oblarex.aishufa.utils.umeng.UmengHelper;
import com.oblarex.aishufa.word.activities.HelloActivity;
import com.qiniu.android.storage.UploadManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class App extends BaseApplication {

    private static final String KEY_CONFIG = "config";
    private static final String KEY_CONFIG_ACCOUNT = "account";
    private static final String KEY_CONFIG_PASSWORD = "password";
    private static final String KEY_CONFIG_USER = "data_user";
    private static final String KEY_CONFIG_DEVICE_NAME = "device_name";
    private static final String KEY_CONFIG_DEVICE_ADDRESS = "device_address";
    private static final String KEY_CONFIG_LEVEL = "level";
    private static final String KEY_CONFIG_SPEED = "speed";
    private static final String KEY_CONFIG_THICKNESS = "thickness";

    private int mVersionCode;
    private String mVersionName;
    private Toast toast;
    private ReqSysVersion.VersionBean mVersionInfo;
    /**
     * Ordered by resume time: activityResume moves an activity to the end, so the last element is
     * the one resumed most recently.
     */
    private ArrayList<BaseActivity> activities = new ArrayList<>();
    private SharedPreferences mConfig;
    private ReqUserLogin.UserBean mUser;
    private static App instance;


    static {
        // The header creator calls getInstance() when a refresh layout builds its header, so it
        // relies on onCreate having already set instance.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.c272727);
            return new ClassicsHeader(context).setTimeFormat(
                    new SimpleDateFormat(getInstance().getResources().getString(R.string.refresh_date),
                            Locale.getDefault())); //指定为经典Header
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context).setDrawableSize(20));
    }

    public Application application;

    public UploadManager uploadManager;
    public static int toDaySum = 0;
    public static int toSum = 0;
    public static int page_id = -1;
    public static boolean isConnected = false;
    public static int level = 1;
    public static int mThickness = 2;
    public static ReqPageInfo.RangeInfo rangeInfo;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Set before the helper and preference reads below, so getInstance() and getContext()
        // return this object from here on.
        instance = this;
        UmengHelper.preInit(this);
        try {
            // If this lookup throws, the exception is swallowed, so mVersionCode stays 0 and
            // mVersionName stays null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName;
        } catch (Exception e) {
        }
        // When no thickness has been saved, 3 is used, replacing the field's initial 2.
        mThickness = getConfig().getInt(KEY_CONFIG_THICKNESS, 3);
        String user = getConfig().getString(KEY_CONFIG_USER, null);
        if (!TextUtils.isEmpty(user)) {
            // The stored value is the fastjson text written by setUser, so both sides must use the
            // same UserBean shape.
            mUser = JSON.parseObject(user, ReqUserLogin.UserBean.class);
        }

        registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        //记录顶部的activity
                        Constants.Companion.setTopResumedActivity(new WeakReference<>(activity));
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Only clears the record when the stopped activity is the recorded one; a
                        // newer instance of its class that resumed meanwhile stays recorded.
                        if (Constants.Companion.getTopResumedActivity() != null) {
                            String c1 = activity.getClass().getName();
                            String c2 = Constants.Companion.getTopResumedActivity().get().getClass().getName();
                            if (c1.equals(c2) && activity == Constants.Companion.getTopResumedActivity().get()) {
                                Constants.Companion.setTopResumedActivity(null);
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
    }

    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void activityCreate(BaseActivity b) {
        activities.add(b);
        // Only a version newer than the installed one is stored (see setVersionInfo), so each
        // screen created afterwards, except HelloActivity, shows the update dialog.
        if (mVersionInfo != null && !(b instanceof HelloActivity)) {
            b.showUpdateDialog(mVersionInfo);
        }
    }

    public void activityResume(BaseActivity b) {
        // Removing first keeps each activity in the list at most once, even if it resumes many
        // times.
        activities.remove(b);
        activities.add(b);
    }

    public void activityDestroy(BaseActivity b) {
        activities.remove(b);
    }

    public void activityClear() {
        Iterator<BaseActivity> it = activities.iterator();
        BaseActivity b;
        while (it.hasNext()) {
            b = it.next();
            // Dialogs are cleared before finishing each activity in the list.
            b.dialogClear();
            b.finish();
        }
    }

    public boolean activityNotTop(BaseActivity b) {
        int count = activities.size();
        // With no tracked activities, every caller counts as not on top. Otherwise, for a list [A,
        // B], B gets false and A gets true.
        if (count == 0) return true;
        return b != activities.get(count - 1);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        // One Toast is created and then reused: later calls replace its text, so a new message
        // replaces the one on screen.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        String text = msg;
        // The literal "success" is shown as the localized request_success string instead; any
        // other text is shown unchanged.
        if ("success".equals(msg)) text = getResources().getString(R.string.request_success);
        toast.setText(text);
        toast.show();
    }

    private SharedPreferences getConfig() {
        // Opened lazily and cached, so all getters and setters share one preferences instance.
        if (mConfig == null)
            mConfig = getSharedPreferences(KEY_CONFIG, MODE_PRIVATE);
        return mConfig;
    }

    public String getAccount() {
        return getConfig().getString(KEY_CONFIG_ACCOUNT, null);
    }

    public void setAccount(String account) {
        // Null or empty input deletes the key rather than storing an empty string, so getAccount
        // then returns null.
        if (TextUtils.isEmpty(account))
            getConfig().edit().remove(KEY_CONFIG_ACCOUNT).apply();
        else
            getConfig().edit().putString(KEY_CONFIG_ACCOUNT, account).apply();
    }

    public String getPassword() {
        return getConfig().getString(KEY_CONFIG_PASSWORD, null);
    }

    public void setPassword(String password) {
        // Like setAccount: null or empty clears the key, and getPassword then returns null.
        if (TextUtils.isEmpty(password))
            getConfig().edit().remove(KEY_CONFIG_PASSWORD).apply();
        else
            getConfig().edit().putString(KEY_CONFIG_PASSWORD, password).apply();
    }

    public ReqUserLogin.UserBean getUser_2() {
        return mUser;
    }

    public void setUser(ReqUserLogin.UserBean data) {
        mUser = data;
        // The in-memory user is updated first; null also removes the saved copy so onCreate
        // restores nothing on the next start.
        if (data == null) getConfig().edit().remove(KEY_CONFIG_USER).apply();
        else
            getConfig().edit().putString(KEY_CONFIG_USER, JSON.toJSONString(mUser)).apply();
    }

    public String getDeviceNameCache() {
        return getConfig().getString(KEY_CONFIG_DEVICE_NAME, null);
    }

    public void setDeviceNameCache(String deviceName) {
        getConfig().edit().putString(KEY_CONFIG_DEVICE_NAME, deviceName).apply();
    }


    public String getDeviceAddressCache() {
        return getConfig().getString(KEY_CONFIG_DEVICE_ADDRESS, null);
    }

    public void setDeviceAddressCache(String deviceAddress) {
        getConfig().edit().putString(KEY_CONFIG_DEVICE_ADDRESS, deviceAddress).apply();
    }

    public int getLevel() {
        // Refreshes the static level from preferences as a side effect, defaulting to 1 when
        // unset.
        level = getConfig().getInt(KEY_CONFIG_LEVEL, 1);
        return getConfig().getInt(KEY_CONFIG_LEVEL, 1);
    }

    public void setLevel(int level) {
        App.level = level;
        // The static copy and the stored value are updated together so readers of App.level see
        // the new value before the asynchronous apply finishes.
        getConfig().edit().putInt(KEY_CONFIG_LEVEL, level).apply();
    }

    public boolean getSpeed() {
        return getConfig().getBoolean(KEY_CONFIG_SPEED, true);
    }

    public void setSpeed(boolean useNow) {
        getConfig().edit().putBoolean(KEY_CONFIG_SPEED, useNow).apply();
    }

    public int getThickness() {
        // Served from memory; onCreate and setThickness keep it equal to the stored value.
        return mThickness;
    }

    public void setThickness(int thickness) {
        mThickness = thickness;
        getConfig().edit().putInt(KEY_CONFIG_THICKNESS, thickness).apply();
    }

    public void setVersionInfo(ReqSysVersion.VersionBean info) {
        // Null clears any pending update notice, so later-created screens no longer show the
        // dialog.
        if (info == null) {
            mVersionInfo = null;
            return;
        }
        try {
            // client_version is parsed as a float and compared with the integer version code. For
            // example, with version code 11, "12" gets stored, while "11" or "10.5" return early.
            float version = Float.parseFloat(info.client_version);
            if (version <= getVersionCode()) return;
        } catch (Exception e) {
            // Unparsable or missing version text returns without changing mVersionInfo, so a
            // previously stored notice is kept.
            return;
        }
        mVersionInfo = info;
    }
}
