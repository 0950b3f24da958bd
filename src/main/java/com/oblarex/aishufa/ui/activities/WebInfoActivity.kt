/*
 * Hosts a WebView that loads a page chosen from intent extras and lets that page start Alipay or
 * WeChat payments through a JavaScript bridge. onCreate picks the URL and title, then initWeb
 * configures the view, issues the first load with app headers and registers the WeChat API. Page
 * script calls startPay, which checks that the current page is an app page and stores the page's
 * callback names. It then either runs Alipay on a worker thread or sends a WeChat request. Alipay
 * results come back through mHandler, which calls the stored callback in the page.
 */
package com.oblarex.aishufa.ui.activities

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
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
import kotlinx.android.synthetic.main.activity_web_info.*

/**
 * Description: 显示网页信息
 */
class WebInfoActivity : BaseActivity() {
    /**
     * 微信的api
     */
    private var api: IWXAPI? = null

    // URL for the first load. It stays null when no extras name a page, and then nothing is
    // loaded. It is also the fallback for the app-page check before any page has started.
    var webUrl: String? = null

    var oldPhone: String? = null


    // Names of the page's JavaScript functions for a failed (payonError) and a successful
    // (payonResult) Alipay result. startPay sets them and mHandler reads them, so a later startPay
    // call replaces them.
    var payonError: String? = null

    var payonResult: String? = null

    /** The page shown, as the WebViewClient saw it start; the bridge runs off the main thread. */
    @Volatile
    private var pageUrl: String? = null

    // The what value that tags Alipay results sent to mHandler; handleMessage ignores any message
    // with another value.
    private val SDK_PAY_FLAG = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)
        val extras = intent.extras
        // The "about" source shows the tab group and the about page. A "url" extra, checked next,
        // overrides both the title and webUrl.
        if ("about" == extras?.getString("from", "")) {
            rg_left.visibility = View.VISIBLE
            tv_web_title.text = "关于书法AI陪练"
            this.webUrl = Api.APP_DOMAIN + "page/1"
        }
        if (extras != null && extras.containsKey("url")) {
            tv_web_title.text = extras.getString("title")
            this.webUrl = extras.getString("url")

        }
        if (extras != null && extras.containsKey("oldPhone")) {
            this.oldPhone = extras.getString("oldPhone")
        }
        initWeb()
        back.setOnClickListener {
            finish()
        }
        rb_about.setOnClickListener {
            tv_web_title.text = "关于书法AI陪练"
            web_view.loadUrl(Api.APP_DOMAIN + "page/1")
        }
        rb_yinsi.setOnClickListener {
            tv_web_title.text = "用户隐私政策"
            web_view.loadUrl(Api.REGISUSERPAGE)
        }
    }

    private fun initWeb() {
        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                pageUrl = url
            }
        }
        // These headers go only with the first load; the tab buttons and in-page navigation load
        // without them. The auth token is attached only when webUrl passes Api.isAppPage.
        val map = HashMap<String, String>()
        if (Api.isAppPage(webUrl)) map["Authorization"] = "App " + SPUtils.getInstance(this).auth_token
        map["appid"] = "shufaAndroid"
        map["gchannel"] = SPUtils.getChannel(this)
        val webSettings: WebSettings = web_view.getSettings()
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(false)
        webSettings.loadWithOverviewMode = true
        webSettings.blockNetworkImage = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.databaseEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.loadsImagesAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.userAgentString =
            webSettings.userAgentString + " vendorShufa/vendorpen/" + SettingUtil.getVersionName(
                this
            )
        // Exposes this activity to page scripts as JsBridgeApp, so a loaded page can call its
        // @JavascriptInterface methods such as startPay.
        web_view.addJavascriptInterface(this, "JsBridgeApp")
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.requestFocus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(web_view, true)
        }
        if (webUrl != null) {
            web_view?.loadUrl(webUrl!!, map)
        }
        // The WeChat API is created after loadUrl is issued. startPay's Weixin branch dereferences
        // api with !!, which relies on initWeb having run in onCreate.
        val wxApi = WXAPIFactory.createWXAPI(this, Api._WX_APP_ID)
        api = wxApi
        wxApi?.registerApp(Api._WX_APP_ID)

    }

    @JavascriptInterface
    fun startPay(payInfo: String) {
        // Checks the page last seen starting, falling back to webUrl before any page has started.
        // Every rejected call returns silently, without calling back into the page.
        if (!Api.isAppPage(pageUrl ?: webUrl)) return
        if (payInfo == "") return
        val payInfoBean: PayInfo = GsonUtils.fromJson<PayInfo>(payInfo, PayInfo::class.java)
        if (payInfoBean.payType == null || payInfoBean.payParams == null) return
        payonError = payInfoBean.onError
        payonResult = payInfoBean.onResult
        // The type match is exact and case-sensitive. A type other than "Alipay" or "Weixin" does
        // nothing after the callback names have been stored.
        if (payInfoBean.payType.equals("Alipay")) {
            run {
                // payV2 is a blocking call, so it runs on a new thread and posts its result map to
                // mHandler.
                val payRunnable = Runnable {
                    val alipay = PayTask(this@WebInfoActivity)
                    val result = alipay.payV2(payInfoBean.payParams.orderInfo, true)
                    Log.i("paymap", result.toString())
                    val msg = Message()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }
                val payThread = Thread(payRunnable)
                payThread.start()
            }
        } else if (payInfoBean.payType.equals("Weixin")) {
            val request = PayReq().apply {
                appId = payInfoBean.payParams.appid
                partnerId = payInfoBean.payParams.partnerid
                prepayId = payInfoBean.payParams.prepayid
                nonceStr = payInfoBean.payParams.noncestr
                timeStamp = payInfoBean.payParams.timestamp
                packageValue = payInfoBean.payParams.packageValue
                sign = payInfoBean.payParams.sign
            }
            api!!.sendReq(request)
        }
    }

    // This handler is created with the no-argument constructor while the activity is constructed,
    // so it is bound to the main looper and handleMessage runs on the UI thread.
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo: String = payResult.result
                val resultStatus: String = payResult.resultStatus
                val payResultStr = GsonUtils.toJson(payResult)
                // For example, with onResult set to "payDone", a 9000 status runs
                // javascript:payDone('<PayResult as JSON>'), with the JSON placed inside single
                // quotes unchanged.
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    runOnUiThread {
                        web_view.evaluateJavascript(
                            "javascript:$payonResult('$payResultStr')",
                            ValueCallback<String?> {
                            })
                    }

                } else {
                    //支付失败
                    runOnUiThread {
                        web_view.evaluateJavascript(
                            "javascript:$payonError('$payResultStr')",
                            ValueCallback<String?> {
                            }
                        )
                    }

                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        web_view.destroy()
    }


}
