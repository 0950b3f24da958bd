package com.oblarex.aishufa.requestNet

import com.oblarex.aishufa.request.ReqPage1Word
import com.qiniu.android.common.FixedZone
import com.qiniu.android.common.Zone

/**
 * Addresses and process-wide flags. Every address but the avatar upload host derives from the
 * system property `aishufa.server` (default http://localhost:8080/).
 */
object Api {
    @JvmField
    val APP_DOMAIN: String = System.getProperty("aishufa.server", "http://localhost:8080/").let {
        if (it.endsWith("/")) it else "$it/"
    }

    /** The writing/scoring service of the request.* classes. */
    @JvmField
    val SHUFA_DOMAIN = APP_DOMAIN + "shufa/"

    /** Privacy policy. */
    @JvmField
    val REGISUSERPAGE = APP_DOMAIN + "web/privacy.html"

    /** User agreement. */
    @JvmField
    val REGISUSERPAGE1 = APP_DOMAIN + "web/agreement.html"

    @JvmField
    val PAY_URL = APP_DOMAIN + "web/pay.html"

    /**
     * A page of the app's own server (scheme, host and port of APP_DOMAIN): only these get the
     * auth header and the payment bridge.
     */
    @JvmStatic
    fun isAppPage(url: String?) = url != null && url.startsWith(APP_DOMAIN)

    /**
     * Where avatars are uploaded: the Qiniu upload host (host:port) of the system property
     * `aishufa.upload`, else Qiniu's zone 0.
     */
    @JvmField
    val UPLOAD_ZONE: Zone = System.getProperty("aishufa.upload")?.let { FixedZone(arrayOf(it)) } ?: FixedZone.zone0

    const val _WX_APP_ID = "YOUR_WX_APP_ID"

    /** ReviewV3Activity is open. */
    @JvmField
    var isSync = false

    /** ReviewOneActivity is open. */
    @JvmField
    var isOne = false

    @JvmField
    var isBIJI = false

    /** Reconnect the last pen by itself. */
    @JvmField
    var isZidongConnect = true

    /** Started by a partner device's link (LoginByDeviceActivity). */
    @JvmField
    var isXiaozhuangyuan = false

    @JvmField
    var mScanning = false

    /** The device id and partner id of that link. */
    @JvmField
    var mac = ""

    @JvmField
    var qudao = ""

    /** Pixels of a 9.41 mm one-word cell. */
    @JvmField
    var wordMM = 100

    @JvmField
    var densityDpi = 160

    /** The one-word page's written cells, its word id and their count, handed to ReviewOneActivity. */
    @JvmField
    var recordBeanList: MutableList<ReqPage1Word.Data.RecordBean> = ArrayList()

    @JvmField
    var wordid = 0

    @JvmField
    var oneWordSum = 0
}
