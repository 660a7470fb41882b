/*
 * Registration screen that collects a phone number, SMS code and password, and signs the user up
 * in two chained requests. Tapping get_code locks the button for a 60-second countdown and asks
 * MainVM for an SMS code. Tapping confirm validates the fields, calls MainVM.register, and on
 * success sends a ReqUserRegister request whose result comes back through this activity's
 * BaseResponse callbacks. The consent flag isClick lives only in memory and starts false on every
 * creation; each toggle is also written to SPUtils under "IS_AGREE". The loading indicator shown
 * at the start of register() stays up until a failure callback or the second request's response
 * dismisses it.
 */
package com.nordeza.aishufa.word.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.dialog.LoadingDialog
import com.nordeza.aishufa.pojo.SendSmsCodeBean
import com.nordeza.aishufa.request.ReqUserRegister
import com.nordeza.aishufa.request.core.BaseData
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity

import java.util.Calendar
import java.util.HashMap

class RegisterActivity : BaseActivity(), View.OnClickListener, BaseResponse<BaseData> {

    /**
     * Runs for 60000 ms and ticks every 1000 ms, so the label counts down in whole seconds, e.g.
     * 42500 ms left gives 42. Each tick re-applies the disabled state and gray background, and
     * onFinish restores the label, the enabled state and the normal background.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<AppCompatButton>(R.id.get_code).text =
                getString(R.string.register_code_backward, millisUntilFinished / 1000)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = false
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_gray)
        }

        override fun onFinish() {
            findViewById<AppCompatButton>(R.id.get_code).setText(R.string.register_code_get)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = true
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_bg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val tvYonghuxieyi = findViewById<TextView>(R.id.tv_yonghuxieyi)
        // Html.fromHtml turns the font tag into a colored span around the app name.
        tvYonghuxieyi.text = Html.fromHtml("阅读并接受<font color='#CAE8FF'>《${getString(R.string.app_name)}隐私政策》</font>")

        val tvYinsizhengce = findViewById<TextView>(R.id.tv_yinsizhengce)
        tvYinsizhengce.text = Html.fromHtml("和 <font color='#CAE8FF'>《${getString(R.string.app_name)}用户协议》")

        // The unchecked image matches isClick starting as false.
        findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_uncheck))

    }

    /**
     * Consent flag that confirm requires, flipped by taps on ll_checked or checkbox.
     */
    private var isClick: Boolean = false
    override fun onClick(v: View) {
        when (v.id) {
            // Checks run in order: consent, phone length exactly 11, code length exactly 6,
            // password at least 6. The first that fails shows its toast and returns. The
            // fast-click guard comes last, so invalid taps still get their message.
            R.id.confirm -> {
                if (!isClick) {
                    ToastUtils.showShort("请您阅读并同意下方隐私政策再进行操作")
                    return
                }
                // Length is measured on the raw text, before whitespace is stripped in register().
                if (findViewById<EditText>(R.id.phone).text.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }
                if (findViewById<EditText>(R.id.code).text.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                    return
                }
                if (findViewById<EditText>(R.id.password1).text.length < 6) {
                    App.getInstance().showToast(R.string.register_tips4)
                    return
                }
                if (isFastClick()) {
                    return
                }
                register()
            }
            R.id.get_code -> {
                if (findViewById<EditText>(R.id.phone).text.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }
                if (isFastClick()) {
                    return
                }
                // The countdown starts before the request, so the button stays locked for 60
                // seconds even when sending fails, which only shows a toast.
                timer.start()
                sendCode()
            }

            R.id.tv_yinsizhengce -> {
                val bundle = Bundle()
                bundle.putString("url", Api.AGREEMENT_URL)
                val intent = Intent(this@RegisterActivity, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.tv_yonghuxieyi -> {

                if (isFastClick()) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("url", Api.PRIVACY_URL)
                val intent = Intent(this@RegisterActivity, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.back -> {
                onBackPressed()
            }

            R.id.ll_checked, R.id.checkbox -> {
                // Each toggle flips the flag, persists it under "IS_AGREE" and swaps the checkbox
                // image to match.
                isClick = !isClick
                if (isClick) {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE",true)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_checked))
                } else {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE",false)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_uncheck))

                }

            }

        }
    }

    private fun sendCode() {
        // All whitespace is removed, so "138 0013 8000" is sent as thirteen characters with the
        // spaces dropped.
        val phone = findViewById<EditText>(R.id.phone).text.toString().replace("\\s".toRegex(), "")

        MainVM.sendRegCode(phone, object : DesCallBack<SendSmsCodeBean> {
            override fun success(any: SendSmsCodeBean) {

            }

            override fun failed(e: Throwable) {
                App.getInstance().showToast(e.message)
            }
        })
    }

    private fun register() {
        // Not dismissed on first-step success, so the indicator stays up across shufaRegister
        // until onResponse or onResponseError.
        showLoading()
        val phone = findViewById<EditText>(R.id.phone).text.toString().replace("\\s".toRegex(), "")
        val password = findViewById<EditText>(R.id.password1).text.toString().replace("\\s".toRegex(), "")

        // The code field is only trimmed, while phone and password lose all inner whitespace as
        // well.
        val map = HashMap<String, String>()
        map["type"] = "1"
        map["mobile"] = phone
        map["code"] = findViewById<EditText>(R.id.code).text.toString().trim()
        map["pwd"] = password
        // 请求时候的签名
        map["sign"] = ""

        MainVM.register(map, object : DesCallBack<Map<String, String>> {
            override fun success(any: Map<String, String>) {
                // Only a successful first step leads to the second registration; its result
                // arrives in onResponse.
                shufaRegister()
            }

            override fun failed(e: Throwable) {
                dismissLoading()
                App.getInstance().showToast(e.message)
            }
        })

    }

    /**
     * 书法的注册
     */
    private fun shufaRegister() {
        val calendar: Calendar = Calendar.getInstance()
        // The name is the fixed prefix followed by the current epoch milliseconds, e.g. a clock
        // reading of 1234567890123 gives "书法用户1234567890123".
        val userName: String = "书法用户${calendar.timeInMillis}"
        // The phone and code are passed as typed, without stripping, along with the user id read
        // from SPUtils. Passing this activity routes the result to onResponse or onResponseError.
        ReqUserRegister(
            ReqUserRegister.Params(
                userName,
                findViewById<EditText>(R.id.phone).text.toString(),
                findViewById<EditText>(R.id.code).text.toString(),
                "<REGISTER_PASSWORD>",
                SPUtils.getInstance(this@RegisterActivity).getUserId()
            ), this, LoadingDialog(this@RegisterActivity)
        ).request()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks, and the direct onFinish call then resets the button
        // views.
        timer.cancel()
        timer.onFinish()
    }

    override fun onResponseError(request: BaseRequest<*, *>) {
        // Any failed request shows the same generic message and removes the loading indicator.
        App.getInstance().showToast(R.string.request_error)
        dismissLoading()
    }

    /**
     * "success" closes the screen; any other answer shows its message and keeps it.
     */
    override fun onResponse(request: BaseRequest<*, *>, data: BaseData) {
        dismissLoading()
        if ("success" == data.return_code) finish() else App.getInstance().showToast(data.return_msg)
    }

}
