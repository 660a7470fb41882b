/*
 * Hosts a web page in a WebView with a title bar, an optional about/privacy switch, and a
 * JavaScript bridge through which the page can start a payment. onCreate reads the title and URL
 * from the intent extras, and initWeb then sets up the WebView, sends the auth headers with the
 * first load only, and registers this activity as "JsBridgeApp". When the page calls startPay with
 * JSON, an Alipay payment runs on a worker thread and its result map is posted to mHandler.
 * mHandler then calls the JavaScript function named in onResult or onError. A WeChat payment goes
 * through the api created in initWeb.
 */
package com.nordeza.aishufa.ui.activities

import android.net.Uri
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
import kotlinx.android.synthetic.main.activity_web_info.*

class WebInfoActivity : BaseActivity() {
    // Set in onCreate before initWeb reads it; if it stays null, the WebView starts with no page.
    var webUrl: String? = null
    val SDK_PAY_FLAG = 1
    var oldPhone:String?=null
    // These hold the names of page JavaScript functions, not code. startPay sets them and mHandler
    // reads them, so a second startPay call made before an Alipay result arrives replaces the
    // names the first result will be sent to.
    var payonError:String ?= null
    var payonResult:String ?= null



    // Built without an explicit Looper, the handler binds to the thread that creates the activity,
    // which is the main thread, so handleMessage runs where the WebView may be touched.
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    val status = payResult.getResultStatus()
                    // The whole PayResult becomes JSON inside a single-quoted JavaScript string.
                    // With payonResult "onPay", the script becomes javascript:onPay('{...}').
                    val resultJson=GsonUtils.toJson(payResult)
                    // Only the exact status "9000" goes to the result callback, and every other
                    // status, including null, goes to the error callback.
                    if (TextUtils.equals(status, "9000")) {
                        runOnUiThread(Runnable { web_view.evaluateJavascript("javascript:"+payonResult + "('" + resultJson + "')", ValueCallback {
                        }) }) // 支付成功
                    } else {

                        runOnUiThread(Runnable { web_view.evaluateJavascript("javascript:"+payonError + "('" + resultJson + "')", ValueCallback {
                        }) }) // 支付失败
                    }
                }
            }
        }

    }

    private var api: IWXAPI? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)
        var bundle = intent.extras
        // A missing "from" extra defaults to "", so only an explicit "about" shows the radio group
        // and loads the about page.
        if ("about" == bundle?.getString("from", "")) {
            rg_left.visibility = View.VISIBLE
            tv_web_title.text = "关于示例应用"
            webUrl = "https://www.company.example/page/1"
        }
        // This check runs after the "about" branch, so a "url" extra overrides both the title and
        // the URL set there.
        if ( bundle != null && bundle.containsKey("url")) {
            tv_web_title.text = bundle.getString("title")
            webUrl = bundle.getString("url")
        }
        if(bundle != null &&bundle.containsKey("oldPhone")){
            oldPhone = bundle.getString("oldPhone")
        }
        initWeb()
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        rb_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tv_web_title.text = "关于示例应用"
                web_view.loadUrl("https://www.company.example/page/1")
            }

        })
        rb_yinsi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tv_web_title.text = "用户隐私政策"
                web_view.loadUrl(Api.PRIVACY_URL)
            }
        })
    }

    private fun initWeb() {
        web_view.setWebChromeClient(WebChromeClient())
        web_view.setWebViewClient(object : WebViewClient() {
            // Links and redirects stay on the host of the page shown: only it may call JsBridgeApp.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) =
                Uri.parse(url).host != Uri.parse(view.url ?: url).host
        })
        // These headers travel only with the initial loadUrl below, so later navigations and the
        // about/privacy buttons load without them.
        var headmap: MutableMap<String, String> = HashMap()
        headmap.put(
            "Authorization",
            "App " + SPUtils.getInstance(this@WebInfoActivity).auth_token
        )
        headmap.put("appid", "shufaAndroid")
        headmap["gchannel"] = SPUtils.getChannel(this@WebInfoActivity)
        val settings = web_view.getSettings()
        //设置支持dom存储
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        // 允许访问文件
        settings.allowFileAccess = true
        // 不支持缩放
        settings.setSupportZoom(false)
        // 缩放至屏幕大小
        settings.loadWithOverviewMode = true
        // 允许从网络上加载图片
        settings.blockNetworkImage = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true
        settings.databaseEnabled = true
        settings.builtInZoomControls = true
        settings.loadsImagesAutomatically = true
        settings.setAppCacheEnabled(true)
        settings.mediaPlaybackRequiresUserGesture = false
        // The app marker and version name are appended after a space to the WebView's own user
        // agent.
        settings.userAgentString =
            settings.userAgentString + " nordezaShufa/" + SettingUtil.getVersionName(this)
        // Page scripts can call this activity's @JavascriptInterface methods, such as startPay, as
        // JsBridgeApp.startPay(...).
        web_view.addJavascriptInterface(this, "JsBridgeApp"); //与js交互

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

        web_view.requestFocus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true)
        }
        // A local copy of the mutable property lets the null check smart-cast for loadUrl.
        val webUrl = this.webUrl
        if (webUrl != null) {
            web_view.loadUrl(webUrl, headmap)
        }

        // Without the "is_one_install" key, api stays null and startPay's WeChat branch sends
        // nothing.
        if (SPUtils.getInstance(this@WebInfoActivity).contains("is_one_install")) {
            api = WXAPIFactory.createWXAPI(this@WebInfoActivity, Api.WX_APP_ID)
            if (api != null) {
                api!!.registerApp(Api.WX_APP_ID);
            }
        }
    }

    @JavascriptInterface
    fun startPay(payInfo: String) {
        if(payInfo =="")
            return
        var payinfo = GsonUtils.fromJson<PayInfo>(payInfo, PayInfo::class.java)
        if(payinfo.payType == null || payinfo.payParams == null)
            return
        payonError = payinfo.onError
        payonResult = payinfo.onResult
        // payType is matched exactly and case-sensitively against "Alipay" or "Weixin", and any
        // other value is ignored after the callback names have been stored.
        if(payinfo.payType.equals("Alipay")){
            val payRunnable = Runnable {
                val payTask = PayTask(this@WebInfoActivity)
                // payV2 blocks this worker thread until the Alipay flow finishes and then returns
                // its result as a string map.
                val payresult: Map<String, String> = payTask.payV2(payinfo.payParams.orderInfo, true)
                Log.i("paymap",payresult.toString())
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = payresult
                // The message moves the result from the worker thread to mHandler on the main
                // thread, where evaluateJavascript is called.
                mHandler.sendMessage(msg)
            }

            // 必须异步调用
            val payThread = Thread(payRunnable)
            payThread.start()
        }else if(payinfo.payType.equals("Weixin")){
            val request = PayReq()
            // Each PayReq field is copied unchanged from the matching payParams field.
            request.appId = payinfo.payParams.appid;
            request.partnerId = payinfo.payParams.partnerid;
            request.prepayId = payinfo.payParams.prepayid;
            request.nonceStr = payinfo.payParams.noncestr;
            request.timeStamp = payinfo.payParams.timestamp;
            request.packageValue = payinfo.payParams.packageValue;
            request.sign = payinfo.payParams.sign;
            // api is made only once the terms were agreed to (is_one_install); before, no WeChat pay
            api?.sendReq(request)

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the activity's own teardown, which releases the page and
        // its JsBridgeApp binding.
        web_view.destroy()
    }
}
