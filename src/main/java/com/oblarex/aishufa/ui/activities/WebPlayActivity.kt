/*
 * Shows a web page in a WebView and lets that page start Alipay or WeChat payments through a
 * JavaScript bridge. onCreate reads the title and target url from the intent. initWeb then
 * configures the WebView, wraps the target in a token login address, loads it with auth headers
 * and registers the WeChat API. Page script calls startPay with a JSON string; the callback names
 * are stored, then Alipay runs on a worker thread whose result reaches mHandler, or a WeChat
 * PayReq is sent. For Alipay, mHandler calls back into the page by evaluating the stored success
 * or error function with the result JSON.
 */
package com.oblarex.aishufa.ui.activities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.GsonUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.utils.AlipayUtil.PayInfo
import com.oblarex.aishufa.utils.AlipayUtil.PayResult
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.word.BaseActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_web_pay.*

import me.jessyan.autosize.internal.CancelAdapt

@SuppressLint("SetJavaScriptEnabled", "CheckResult")
class WebPlayActivity : BaseActivity(), CancelAdapt {

    /**
     * Target address from the intent extras; initWeb replaces it with the login wrapper address,
     * which startPay checks while pageUrl is still null.
     */
    var webUrl: String? = ""
    /**
     * Message.what tag marking an Alipay result posted from the pay thread to mHandler.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Created and registered at the end of initWeb; startPay dereferences it with !!, so the
     * WeChat path needs initWeb to have run.
     */
    private var api: IWXAPI? = null
    /**
     * Page function name called on Alipay failure; each startPay call that passes its checks
     * replaces it, so only the latest request's callbacks are used.
     */
    var payonError: String? = null
    /**
     * Page function name called on Alipay success, replaced in the same way as payonError.
     */
    var payonResult: String? = null

    /** The page shown, as the WebViewClient saw it start; the bridge runs off the main thread. */
    @Volatile
    private var pageUrl: String? = null

    /**
     * 支付宝支付调用
     */
    private val mHandler: Handler = object : Handler() {
        // The no-argument Handler uses the Looper of the thread that built it, here the main
        // thread during activity construction; messages with other what values are ignored.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // msg.obj is the map returned by payV2, since only the pay runnable sends
                    // SDK_PAY_FLAG.
                    val map = msg.obj as Map<String, String>
                    val payResult = PayResult(map)
                    val resultInfo: String = payResult.result // 同步返回需要验证的信息
                    val resultStatus: String = payResult.resultStatus
                    // The whole PayResult is serialised and passed as one single-quoted string
                    // argument to the page callback, on success and failure alike.
                    val json = GsonUtils.toJson(payResult)
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        this@WebPlayActivity.runOnUiThread {
                            web_view.evaluateJavascript(
                                "javascript:" + payonResult + "('" + json + "')",
                            ) { }
                        }
                    } else {
                        //支付失败
                        this@WebPlayActivity.runOnUiThread {
                            web_view.evaluateJavascript(
                                "javascript:" + payonError + "('" + json + "')",
                            ) { }
                        }
                    }
                }
            }
        }
    }

    /**
     * Extras are read only when a "url" key is present; otherwise webUrl stays empty and the title
     * keeps its layout text. initWeb must follow setContentView because it uses web_view.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_pay)
        intent.extras?.let {
            if (it.containsKey("url")) {
                tv_web_title.text = it.getString("title")
                webUrl = it.getString("url")
            }
        }
        initWeb()
        // The on-screen back button and the system back key share one rule: step back through
        // WebView history first, and finish only when there is none.
        back.setOnClickListener {
            if (web_view.canGoBack()) {
                web_view.goBack()
            } else {
                finish()
            }
        }
    }

    /**
     * Clients and settings are applied before loadUrl so the first page already runs with
     * JavaScript, the bridge and the custom user agent.
     */
    private fun initWeb() {


        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = object : WebViewClient() {
            // Records each page start so startPay checks the page now shown rather than the
            // initial wrapper address.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageUrl = url
            }
        }
        val extraHeaders: MutableMap<String, String> = HashMap()
        // These headers go only with the first loadUrl request; navigations made later inside the
        // page don't carry them.
        extraHeaders["Authorization"] = "App " + SPUtils.getInstance(this@WebPlayActivity).auth_token
        extraHeaders["appid"] = "APP_ID_PLACEHOLDER"
        // !! throws if no channel is stored, which stops the activity during creation.
        val channel = SPUtils.getChannel(this@WebPlayActivity)!!
        extraHeaders["gchannel"] = channel
        val settings = web_view.settings
        settings.setDomStorageEnabled(true)
        settings.useWideViewPort = true
        settings.allowFileAccess = true

        settings.setSupportZoom(false)
        settings.loadWithOverviewMode = true

        settings.blockNetworkImage = false
        // No cache, so every load fetches from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        settings.javaScriptEnabled = true // 开启JavaScript脚本的支持 解析JavaScript

        settings.databaseEnabled = true
        settings.builtInZoomControls = true
        settings.loadsImagesAutomatically = true

        settings.mediaPlaybackRequiresUserGesture = false

        //UA
        val s = settings.userAgentString + " exampleApp/examplePen/" + SettingUtil.getVersionName(this)

        // Appends a fixed marker and the app's version name to the default agent, e.g. version 2.1
        // gives "... exampleApp/examplePen/2.1".
        settings.userAgentString = s

        // Exposes this activity's @JavascriptInterface methods, such as startPay, to page script
        // as window.JsBridgeApp.
        web_view.addJavascriptInterface(this@WebPlayActivity, "JsBridgeApp")
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.requestFocus()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(web_view, true)
        }

        // 通过登录页携带 token 跳转到目标地址
        webUrl =
            Api.APP_DOMAIN + "loginfromapptoken?token=" + SPUtils.getInstance(this@WebPlayActivity).auth_token + "&userId=" + SPUtils.getInstance(
                this@WebPlayActivity
            ).userId + "&url=" + Uri.encode(
                webUrl
            )
        // Uri.encode escapes the target so its own ? and = stay inside the url parameter, e.g.
        // "a?b=1" becomes "a%3Fb%3D1".
        web_view.loadUrl(webUrl!!, extraHeaders)

        // Registers once per activity; startPay's WeChat branch sends through this instance.
        api = WXAPIFactory.createWXAPI(this@WebPlayActivity, Api._WX_APP_ID)
        api?.registerApp(Api._WX_APP_ID)
    }

    /**
     * Runs on a bridge thread. It returns without effect when Api.isAppPage rejects the current
     * page (pageUrl, or webUrl before any page started), when the string is empty, or when payType
     * or payParams is missing.
     */
    @JavascriptInterface
    fun startPay(payInfo: String) {

        if (!Api.isAppPage(pageUrl ?: webUrl)) return
        if (payInfo == "") return
        val info: PayInfo = GsonUtils.fromJson(payInfo, PayInfo::class.java)
        if (info.payType == null || info.payParams == null) return

        payonError = info.onError
        payonResult = info.onResult

        // payType must equal "Alipay" or "Weixin" exactly; any other value does nothing beyond
        // storing the callbacks.
        if (info.payType?.equals("Alipay") == true) {

            // payV2 blocks until the Alipay flow ends, so it runs on its own thread and sends its
            // result map to mHandler as a Message.
            val payRunnable = Runnable {
                val alipay = PayTask(this@WebPlayActivity)
                val result = alipay.payV2(info.payParams?.orderInfo, true)
                Log.i("paymap", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
            val payThread = Thread(payRunnable)
            payThread.start()

        } else if (info.payType?.equals("Weixin") == true) {

            // The request is copied field by field from payParams; in this class only the Alipay
            // branch calls the stored onResult and onError functions.
            val req = PayReq()
            req.appId = info.payParams?.appid
            req.partnerId = info.payParams?.partnerid
            req.prepayId = info.payParams?.prepayid
            req.nonceStr = info.payParams?.noncestr
            req.timeStamp = info.payParams?.timestamp
            req.packageValue = info.payParams?.packageValue
            req.sign = info.payParams?.sign

            api!!.sendReq(req)

        }
    }

    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView; it must not be touched after this.
        web_view.destroy()
    }

}
