/*
 * Runs the launch screen: on first start it shows a privacy dialog with tappable agreement links.
 * Once the user accepts, now or on an earlier launch, it initialises UmengHelper and asks the
 * server for a new app version. The version reply either goes straight to jump, which opens the
 * main or login screen, or shows an update dialog that may be forced. Choosing to update requests
 * storage permission and downloads the APK, showing progress in the dialog and a notification. It
 * then saves the file path and launches the system installer, asking for the install-unknown-apps
 * permission first on Android O and later.
 */
package com.oblarex.aishufa.word.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.oblarex.aishufa.R
import com.oblarex.aishufa.dialog.UpdateVersionDialog
import com.oblarex.aishufa.download.DUtil
import com.oblarex.aishufa.download.callback.SimpleDownloadCallback
import com.oblarex.aishufa.download.ui.NotificationUtil
import com.oblarex.aishufa.pojo.AppNewVersionBean
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.ui.view.PrivacyDialog
import com.oblarex.aishufa.utils.SDCardUtils
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.utils.umeng.UmengHelper
import com.oblarex.aishufa.v2.MainV2Activity
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

import java.io.File

class HelloActivity : BaseActivity() {
    /**
     * Absolute path of the last finished APK download, loaded from the app_path preference in
     * onCreate; an empty value means there is no earlier download to offer, and isInstall clears
     * it when the file is gone.
     */
    private var path = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag needs API 23, so older devices keep their default status bar
        // text colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //设置状态栏字体颜色
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_hello)
        // Read before any dialog is built, because isInstall, called after an update dialog is
        // shown, relies on this path to offer an APK already downloaded.
        if (SPUtils.getInstance(this).contains("app_path")) {
            path = SPUtils.getInstance(this).getString("app_path")
        }
        // Only the presence of is_one_install matters, not its value: it is written when the user
        // accepts the privacy dialog, so later launches skip the dialog.
        if (SPUtils.getInstance(this).contains("is_one_install")) {
            UmengHelper.init(applicationContext)
            requestVersion()
        } else {
            showPrivacyDialog(this)
        }
    }

    /**
     * Builds the agreement text with two coloured, tappable spans and shows it in PrivacyDialog;
     * UmengHelper.init and the version check wait until the user agrees.
     */
    private fun showPrivacyDialog(context: Context) {
        val message = "感谢您使用《书法AI陪练》APP，在您使用本软件过程中，我们可能会对您的部分个人信息进行收集，使用和共享。请您仔细阅读《服务协议》与《隐私政策》，并确定完全了解我们对您个人信息的处理规则。如您同意《服务协议》与《隐私政策》，请点击“同意”开始使用《书法AI陪练》，我们会尽全力保护您的个人信息安全。"
        //设置点击事件
        //设置部分文字点击事件
        val startIndex1 = message.indexOf("《", message.indexOf("《")+1)
        // Span ranges come from bracket positions, not fixed offsets: startIndex1 is the second 《
        // in message, because the first one encloses the app name. Each span covers the bracket,
        // the four-character title and the closing bracket, so endIndex1 = startIndex1 + 1 + 4 + 1
        // = startIndex1 + 6. Editing the message text or the order of the titles moves these
        // ranges.
        val endIndex1 = startIndex1 + "《".length + "服务协议".length + "》".length

        // Searching from startIndex1 + 1 finds the next 《, which opens the second title; endIndex2
        // again adds six characters.
        val startIndex2 = message.indexOf("《", startIndex1+1)
        val endIndex2 = startIndex2 + "《".length + "隐私政策".length + "》".length

        val spannL = SpannableStringBuilder(message)
        spannL.setSpan(ForegroundColorSpan(Color.parseColor("#2aaae2")), startIndex1, endIndex1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannL.setSpan(ForegroundColorSpan(Color.parseColor("#2aaae2")), startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Opens WebInfoActivity with the url extra set to Api.REGISUSERPAGE1. A ClickableSpan only
        // reacts to taps when the TextView showing it uses a link movement method.
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val b = Bundle()
                b.putString("url", Api.REGISUSERPAGE1)
                val intent = Intent(this@HelloActivity, WebInfoActivity::class.java)
                intent.putExtras(b)
                startActivity(intent)
            }

            // Replaces the default link look: no underline, and the same blue as the
            // ForegroundColorSpan on this range.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.setColor(Color.parseColor("#2aaae2"))
            }
        }
        spannL.setSpan(clickableSpan1, startIndex1, endIndex1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        // Same as clickableSpan1 but on the second title, opening Api.REGISUSERPAGE instead.
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val b = Bundle()
                b.putString("url", Api.REGISUSERPAGE)
                val intent = Intent(this@HelloActivity, WebInfoActivity::class.java)
                intent.putExtras(b)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.setColor(Color.parseColor("#2aaae2"))
            }
        }
        spannL.setSpan(clickableSpan2, startIndex2, endIndex2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        //拒绝
        val notANS  = "不同意并退出"
        val spann = SpannableStringBuilder(notANS)
        spann.setSpan(ForegroundColorSpan(Color.parseColor("#969696")), 0, notANS.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val privacyDialog = PrivacyDialog(context, "用户服务协议与隐私政策", spannL, "同意", spann)
        privacyDialog.show()
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user has to press one of its two buttons.
        privacyDialog.setCancelable(false)
        privacyDialog.setClickListener(object : PrivacyDialog.ClickInterface {
            // Agreeing initialises UmengHelper, stores the marker and only then starts the version
            // check, the same order onCreate uses for returning users.
            override fun doCofirm() {
                // 友盟SDK初始化
                UmengHelper.init(applicationContext)
                // Later launches only check that this key exists; the stored string itself is
                // never read here.
                SPUtils.getInstance(applicationContext).put("is_one_install", "00:00:00:00:00:00")
                privacyDialog.dismiss()
                requestVersion()
            }

            // Refusing finishes the activity without storing the marker, so the dialog appears
            // again on the next launch.
            override fun doCancel() {
                privacyDialog.dismiss()
                finish()
                //退出应用
            }
        })
    }

    /**
     * Asks MainVM for the latest version. A failed request is treated like no update: it shows a
     * short toast and continues to jump.
     */
    private fun requestVersion() {
        MainVM.appVersionNew(object : DesCallBack<AppNewVersionBean> {
            override fun success(any: AppNewVersionBean) {
                // Only isUpdate equal to 1 leads to an update dialog; updateData is then expected
                // to be present, and a null there throws.
                if (any.isUpdate == 1) {
                    checkVersion(any.updateData!!)
                } else {
                    jump()
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort("检查更新失败！")
                jump()
            }
        })
    }

    /**
     * Holds the update dialog built by checkVersion or update, so the permission, download and
     * install callbacks and onDestroy all reach the same instance; it is null until then.
     */
    var updateVersionDialog: UpdateVersionDialog? = null
    /**
     * Decides whether the update is forced. isAll "1" forces everyone; otherwise a non-empty
     * forceVersions list forces only the versions it contains, and bean.isForce 1 forces the
     * update in any case. Example: isAll "0", forceVersions ["1.2.0"] and installed 1.2.0 give the
     * forced dialog. An installed 1.3.0 goes to update unless isForce is 1.
     */
    private fun checkVersion(bean: AppNewVersionBean.AndroidBean) {
        val appVersion = SettingUtil.getVersionName(this)
        var isForce = false
        if ("1" == bean.isAll) {
            isForce = true
        } else if (bean.forceVersions != null && bean.forceVersions!!.size > 0) {
            if (bean.forceVersions!!.contains(appVersion)) {
                isForce = true
            }
        }
        if (isForce || 1 == bean.isForce) {
            val activity = this
            updateVersionDialog = UpdateVersionDialog(this)
                .setVersionName(bean.versionName)
                .setVersion(bean.versionName)
                .setAppSize(bean.packageSize)
                .setUpdateTime(bean.packageUpdatedTime)
                .setContext(bean.message)
                .setForce(true)
                .setOnClickListenerForce {
                    // The force click asks for WRITE_EXTERNAL_STORAGE. The download starts only
                    // when all requested permissions are granted; a partial grant or a denial goes
                    // to noPermission.
                    XXPermissions.with(activity)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String?>?, all: Boolean) {
                                if (all) {
                                    updateVersionDialog!!.showDownloadLayout()
                                    val url = bean.downloadUrl
                                    // The name joins the version name and the current time in
                                    // milliseconds, so repeated downloads get distinct files.
                                    // isInstall later finds the version by searching the saved
                                    // path for bean.versionName. For versionName "2.1.0", the name
                                    // is the fixed prefix, then 2.1.0, the timestamp and .apk.
                                    val apk_name = "gankaoshufa-" + bean.versionName + System.currentTimeMillis() + ".apk"
                                    download(url, apk_name)
                                } else {
                                    noPermission()
                                }
                            }

                            override fun onDenied(permissions: List<String?>?, never: Boolean) {
                                super.onDenied(permissions, never)
                                noPermission()
                            }
                        })
                }
            updateVersionDialog?.show()
            // Called after show, so that an APK already downloaded for this version switches the
            // dialog to installing instead of downloading again.
            isInstall(bean)
        } else {
            update(bean)
        }
    }

    /**
     * Dismissing the dialog before dropping the reference keeps its window from outliving the
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (updateVersionDialog != null) {
            updateVersionDialog!!.dismiss()
        }
        if (updateVersionDialog != null) {
            updateVersionDialog = null
        }
    }

    /**
     * Non-forced variant of the update dialog: next dismisses it and continues to jump, while
     * update runs the same permission and download steps as the forced case.
     */
    private fun update(bean: AppNewVersionBean.AndroidBean) {
        updateVersionDialog = UpdateVersionDialog(this)
            .setVersionName(bean.versionName)
            .setVersion(bean.versionName)
            .setAppSize(bean.packageSize)
            .setUpdateTime(bean.packageUpdatedTime)
            .setContext(bean.message)
            .setForce(false)
            .setOnClickListenerNoForce(object : UpdateVersionDialog.onClickListenerNoForce {
                override fun next() {
                    updateVersionDialog!!.dismiss()
                    jump()
                }

                override fun update() {
                    XXPermissions.with(this@HelloActivity)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String?>?, all: Boolean) {
                                if (all) {
                                    updateVersionDialog!!.showDownloadLayout()
                                    val url = bean.downloadUrl
                                    val apk_name = "gankaoshufa-" + bean.versionName + System.currentTimeMillis() + ".apk"
                                    download(url, apk_name)
                                } else {
                                    noPermission()
                                }
                            }

                            override fun onDenied(permissions: List<String?>?, never: Boolean) {
                                super.onDenied(permissions, never)
                                noPermission()
                            }
                        })
                }
            })
        updateVersionDialog?.show()
        isInstall(bean)
    }

    /**
     * Reuses an earlier download. When the saved path still points at an existing file whose path
     * contains bean.versionName, the dialog switches to its install state and installs that file.
     * A missing file clears both the field and the app_path preference, so the stale path is not
     * checked again.
     */
    private fun isInstall(bean: AppNewVersionBean.AndroidBean?) {
        if (bean == null) {
            return
        }
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (com.oblarex.aishufa.utils.DeviceUtils.isFileExists(file)) {
                // Matching is a substring test on the whole path, so the version must appear in
                // the saved file name built in the permission callbacks; a null versionName throws
                // here.
                if (path.contains(bean.versionName!!)) {
                    updateVersionDialog!!.setUpdateText()
                    updateVersionDialog!!.setOnClickListenerInstall(object : UpdateVersionDialog.onClickListenerInstall {
                        override fun install() {
                            this@HelloActivity.install(file)
                        }
                    })
                }
            } else {
                path = ""
                SPUtils.getInstance(this).remove("app_path")
            }
        }
    }

    /**
     * 无权限
     */
    var dialogNoPermission: AlertDialog? = null
    /**
     * Shown when storage permission is refused. It closes the update dialog, and its confirm
     * button clears the stored user through App and calls activityClear.
     */
    fun noPermission() {
        if (updateVersionDialog != null && updateVersionDialog!!.isShowing()) {
            updateVersionDialog!!.dismiss()
        }
        dialogNoPermission = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.haveno_permission)
            .setMessage(getString(R.string.refuse_sd_permission_cannot_download) + "\n" + getString(R.string.allow_memory_permissions) + "\n" + getString(R.string.download_latest_package))
            .setPositiveButton(R.string.grade_confirm) { dialog, which ->
                dialogCancel(dialog)
                App.getInstance().setUser(null)
                App.getInstance().activityClear()
            }.create()
        dialogShow(dialogNoPermission!!)
    }

    /**
     * Asks the user to allow installing unknown apps. On Android O and later, confirming requests
     * REQUEST_INSTALL_PACKAGES with request code 10010, which onRequestPermissionsResult handles;
     * on older versions confirming only closes the dialog. The dialog reuses the
     * dialogNoPermission field, so that handler can dismiss it.
     */
    private fun noInstallPermission() {
        val activity = this
        dialogNoPermission = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.reminder)
            .setMessage(getString(R.string.need_open_unknown_source_permission))
            .setPositiveButton(R.string.grade_confirm) { dialog, which ->
                dialogCancel(dialog)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), 10010)
                }
            }.create()
        dialogShow(dialogNoPermission!!)
    }

    /**
     * Downloads into SDCardUtils.getApkPath() under the given name with one child task. Progress
     * goes both to notification id 1 and to updateVersionDialog, which stays null-safe here
     * through ?.
     */
    fun download(url: String?, name: String?) {
        DUtil.init(this)
            .url(url)
            .path(SDCardUtils.getApkPath())
            .name(name)
            .childTaskCount(1)
            .build()
            .start(object : SimpleDownloadCallback() {
                // The progress notification is created once in onStart; onProgress, onFinish and
                // onError then update or cancel it by the same id 1.
                override fun onStart(currentSize: Long, totalSize: Long, progress: Float) {

                    NotificationUtil.createProgressNotification(
                        applicationContext,
                        getString(R.string.app_name),
                        getString(R.string.downloading),
                        R.mipmap.ic_launcher,
                        1
                    )
                    updateVersionDialog?.setProgress(currentSize, totalSize, progress)
                }

                override fun onProgress(currentSize: Long, totalSize: Long, progress: Float) {
                    NotificationUtil.updateNotification(1, progress)
                    updateVersionDialog?.setProgress(currentSize, totalSize, progress)
                }

                // On success the notification is removed and the dialog switches to its install
                // state, with a listener that installs the same file. The path is saved under
                // app_path so a later launch can offer the file through isInstall, and the
                // installer is launched at once.
                override fun onFinish(file: File) {
                    NotificationUtil.cancelNotification(1)
                    updateVersionDialog?.setUpdateText()
                    updateVersionDialog?.showInstallLayout()
                    updateVersionDialog?.setOnClickListenerInstall { install(file) }
                    // This local path shadows the field, which keeps its old value until the next
                    // launch reads app_path.
                    val path = file.path
                    SPUtils.getInstance(this@HelloActivity).put("app_path", path)
                    install(file)
                }

                // A failed download removes the notification and continues through jump, even
                // after a forced update dialog was shown.
                override fun onError(error: String) {
                    super.onError(error)
                    NotificationUtil.cancelNotification(1)
                    jump()
                }

                override fun onPause() {
                    super.onPause()
                }

                override fun onWait() {
                    super.onWait()
                }
            })
    }

    var appfile: File? = null
    /**
     * Does nothing when the file is missing. appfile is stored before the permission check so
     * onRequestPermissionsResult can retry after a grant. Without install permission on Android O
     * and later, it shows noInstallPermission and returns.
     */
    private fun install(file: File) {
        if (com.oblarex.aishufa.utils.DeviceUtils.isFileExists(file)) {
            appfile = file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val haveInstallPermission = packageManager.canRequestPackageInstalls()
                if (!haveInstallPermission) {
                    noInstallPermission()
                    return
                }
            }
            val uri = Uri.fromFile(file)
            val install = Intent(Intent.ACTION_VIEW)
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val apkUri =
                    FileProvider.getUriForFile(this, "com.oblarex.aishufa.fileProvider", file)
                install.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                install.setDataAndType(uri, "application/vnd.android.package-archive")
            }
            startActivity(install)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only request code 10010 from noInstallPermission. A grant retries install with
        // the saved appfile. Anything else, including an empty result, opens the system screen for
        // allowing unknown sources for this package and closes the reminder dialog.
        if (requestCode == 10010) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install(appfile!!)
            } else {
                val packageURI = Uri.parse("package:$packageName")
                val intent =
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                startActivityForResult(intent, 10086)
                if (dialogNoPermission != null && dialogNoPermission!!.isShowing()) {
                    if (dialogNoPermission != null) {
                        dialogNoPermission!!.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Waits 800 ms on the main thread, then opens MainV2Activity when App holds a user_2 with a
     * non-empty token, and LoginActivity otherwise. Either way this activity finishes, so pressing
     * back does not return to it.
     */
    private fun jump() {
        val activity = this
        Handler().postDelayed({
            if (App.getInstance().user_2 != null && !TextUtils.isEmpty(
                    App.getInstance().user_2.token
                )
            ) {
                startActivity(Intent(activity, MainV2Activity::class.java))
                finish()
            } else {
                startActivity(Intent(activity, LoginActivity::class.java))
                finish()
            }
        }, 800)
    }
}
