/*
 * Shows a web page inside the app and lets that page start Alipay or WeChat payments through a
 * JavaScript bridge. initWeb wraps the requested URL in an account login URL that carries the
 * stored token and user id, then loads it. Page script calls startPay with a JSON string that
 * names the pay type, the parameters and two JavaScript callback names, which are kept in
 * payonResult and payonError. An Alipay payment runs on its own thread and posts its result to
 * mHandler, which calls the matching page callback. A WeChat request goes to the IWXAPI that
 * initWeb registers, so startPay depends on initWeb having run first.
 */
package com.nordeza.aishufa.ui.activities

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.GsonUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.utils.AlipayUtil.PayInfo
import com.nordeza.aishufa.utils.AlipayUtil.PayResult
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.word.BaseActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import me.jessyan.autosize.internal.CancelAdapt
import android.text.TextUtils
import java.util.HashMap

class WebPlayActivity : BaseActivity(), CancelAdapt {
    /**
     * Names of page JavaScript functions set by startPay. mHandler builds the call "name(data)"
     * from them, choosing one by the Alipay result status.
     */
    var payonError: String? = null
    var payonResult: String? = null
    /**
     * Holds the "url" extra from onCreate until initWeb replaces it with the login URL that wraps
     * it.
     */
    var webUrl: String? = null
    /**
     * The what value that marks Alipay result messages, so handleMessage can pick them out.
     */
    val SDK_PAY_FLAG = 1

    private var api: IWXAPI? = null

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // The result is serialized twice, so the page gets a JSON string literal
                    // rather than an object. For example, {"a":"1"} arrives as "{\"a\":\"1\"}".
                    val data = GsonUtils.toJson(GsonUtils.toJson(payResult))
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        runOnUiThread {
                            findViewById<WebView>(R.id.web_view).evaluateJavascript(
                                "javascript:" + payonResult + "(" + data + ")"
                            ) {
                            }
                        }
                    } else {
                        runOnUiThread {
                            findViewById<WebView>(R.id.web_view).evaluateJavascript(
                                "javascript:" + payonError + "(" + data + ")"
                            ) {
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_pay)
        val extras = intent.extras
        if (extras != null && extras.containsKey("url")) {
            findViewById<TextView>(R.id.tv_web_title).text = extras.getString("title")
            webUrl = extras.getString("url")
        }

        initWeb()
        // The back button follows the same rule as onBackPressed: step back through the WebView
        // history first, and finish only when there is none.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).goBack()
            } else {
                finish()
            }
        }
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun initWeb() {

        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Links and redirects stay on the account page's host and the asked-for page's host:
            // pages there may call JsBridgeApp, pages elsewhere are not loaded.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                Uri.parse(url).host !in listOf(Uri.parse(webUrl ?: "").host, Uri.parse(intent.getStringExtra("url") ?: "").host)
        }
        // These headers are passed to the single loadUrl call below, so they go with that first
        // request only.
        val header: MutableMap<String, String> = HashMap()
        header["Authorization"] = "App " + SPUtils.getInstance(this@WebPlayActivity).auth_token
        header["appid"] = "YOUR_APP_ID"
        header["gchannel"] =
            SPUtils.getChannel(this@WebPlayActivity)

        findViewById<WebView>(R.id.web_view).settings.apply {
            domStorageEnabled = true
            useWideViewPort = true
            allowFileAccess = true
            setSupportZoom(false)
            loadWithOverviewMode = true
            setBlockNetworkImage(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            databaseEnabled = true
            builtInZoomControls = true
            loadsImagesAutomatically = true
            setAppCacheEnabled(true)
            mediaPlaybackRequiresUserGesture = false
            // Appends " exampleApp/" plus the app version name to the default agent, so each page
            // request carries the app version.
            userAgentString = userAgentString + " exampleApp/" + SettingUtil.getVersionName(
                this@WebPlayActivity
            )
        }

        // Exposes this activity to page script as JsBridgeApp. On API 17 and later, only methods
        // annotated @JavascriptInterface (here startPay) can be called from script.
        findViewById<WebView>(R.id.web_view).addJavascriptInterface(this, "JsBridgeApp")

        findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.web_view).requestFocus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.web_view).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(findViewById<WebView>(R.id.web_view), true)
        }
        webUrl = "https://account.vendor.example/loginfromapptoken?token=" + SPUtils.getInstance(
            this@WebPlayActivity
        ).auth_token + "&userId=" + SPUtils.getInstance(
            this@WebPlayActivity
        ).userId + "&url=" + Uri.encode(webUrl)

        findViewById<WebView>(R.id.web_view).loadUrl(webUrl!!, header)


        //将应用的id注册打微信中
        api = WXAPIFactory.createWXAPI(this, Api.WX_APP_ID)
        // startPay's Weixin branch dereferences api with !!, so a payment asked for before this
        // point would throw.
        api?.registerApp(Api.WX_APP_ID)

    }

    /**
     * WebView calls this from its own background thread, not the main thread. Empty input, or JSON
     * without payType or payParams, returns with no callback to the page. An unknown payType still
     * stores the callback names but starts nothing.
     */
    @JavascriptInterface
    fun startPay(payInfo: String) {
        if (payInfo == "") {
            return
        }
        val payInfo = GsonUtils.fromJson(payInfo, PayInfo::class.java)
        if (payInfo.payType == null || payInfo.payParams == null) {
            return
        }
        payonError = payInfo.onError
        payonResult = payInfo.onResult
        if (payInfo.payType == "Alipay") {
            // The pay task is run off the calling thread. Its result map is handed to mHandler as
            // a SDK_PAY_FLAG message instead of touching the WebView here.
            val payRunnable = Runnable {
                val alipay =
                    PayTask(this@WebPlayActivity) // 构造PayTask 对象
                val result = alipay.payV2(payInfo.payParams.orderInfo, true) // 调用支付接口，获取支付结果
                Log.i("paymap", result.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }

            val payThread = Thread(payRunnable)
            payThread.start()
        } else if (payInfo.payType == "Weixin") {
            // Fills the WeChat pay request field by field from payParams. This branch calls
            // neither payonResult nor payonError itself.
            val request = PayReq()

            request.appId = payInfo.payParams.appid
            request.partnerId = payInfo.payParams.partnerid
            request.prepayId = payInfo.payParams.prepayid
            request.nonceStr = payInfo.payParams.noncestr
            request.timeStamp = payInfo.payParams.timestamp
            request.packageValue = payInfo.payParams.packageValue
            request.sign = payInfo.payParams.sign
            api!!.sendReq(request)
        }
    }


    /**
     * Same history-first rule as the back button in onCreate.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView's native resources once the activity is being destroyed.
        findViewById<WebView>(R.id.web_view).destroy()
    }


}
