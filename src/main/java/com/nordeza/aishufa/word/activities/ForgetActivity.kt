/*
 * Resets a forgotten password in two steps, both handled in onClick: the code button checks the
 * phone, starts the one-minute lock and requests an SMS, and confirm checks phone, code and
 * password and submits them. The confirm step closes the screen only when the server answers
 * "success". Both steps validate locally first and then let isFastClick drop a repeated tap. The
 * timer is the only state shared between calls, and onDestroy cancels it.
 */
package com.nordeza.aishufa.word.activities

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.nordeza.aishufa.R
import com.nordeza.aishufa.dialog.LoadingDialog
import com.nordeza.aishufa.request.ReqSysSms
import com.nordeza.aishufa.request.ReqUserForget
import com.nordeza.aishufa.request.core.BaseData
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity

/**
 * Sets a new password with an SMS code: get_code sends the code to the phone (ReqSysSms), confirm
 * sends phone, code and new password (ReqUserForget). The "title" extra names the screen.
 */
class ForgetActivity : BaseActivity(), View.OnClickListener {

    /** SMS type sent for a password reset. */
    private val smsTypeForget = 2

    /**
     * Sixty-second countdown with one-second ticks; the code button stays disabled and greyed
     * until onFinish restores it.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        // Integer division turns the remaining milliseconds into whole seconds: 42,300 ms shows
        // 42. Every tick disables and greys the button again.
        override fun onTick(millisUntilFinished: Long) {
            findViewById<AppCompatButton>(R.id.get_code).text =
                getString(R.string.register_code_backward, millisUntilFinished / 1000)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = false
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_gray)
        }

        // Undoes each change onTick makes, so the button can request a new code.
        override fun onFinish() {
            findViewById<AppCompatButton>(R.id.get_code).setText(R.string.register_code_get)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = true
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_bg)
        }
    }

    /**
     * A missing "title" extra gives null, which leaves the title empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks, so they no longer reach the views of a destroyed screen.
        timer.cancel()
    }

    override fun onClick(v: View) {
        // Read on every click, back included. Removing all whitespace lets "138 0000 0000" count
        // as 11 characters.
        val phone = findViewById<EditText>(R.id.phone).text.toString().replace("\\s".toRegex(), "")
        when (v.id) {
            R.id.back -> onBackPressed()
            R.id.get_code -> {
                // Only the length is checked, not that the characters are digits.
                if (phone.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }
                // Comes after validation, so an invalid tap still shows its toast.
                if (isFastClick()) {
                    return
                }
                // The button stays locked for the full minute even if sending fails.
                timer.start()
                // A null dialog means no loading dialog for the SMS request, unlike confirm.
                ReqSysSms(ReqSysSms.Params(smsTypeForget, phone), object : BaseResponse<BaseData> {
                    // A null body shows nothing here, whereas the confirm callback treats it as an
                    // error.
                    override fun onResponse(request: BaseRequest<*, *>, data: BaseData?) {
                        // Only a failure is reported.
                        if (data != null && "success" != data.return_code) {
                            App.getInstance().showToast(data.return_msg)
                        }
                    }

                    override fun onResponseError(request: BaseRequest<*, *>) {
                        App.getInstance().showToast(R.string.request_error)
                    }
                }, null).request()
            }
            R.id.confirm -> {
                // The code is trimmed but the password is not, so spaces in a password count
                // toward its length.
                val code = findViewById<EditText>(R.id.code).text.toString().trim()
                val password = findViewById<EditText>(R.id.password1).text.toString()
                if (phone.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }
                // The code must be exactly six characters. The password needs at least six, so
                // "12345" is rejected.
                if (code.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                    return
                }
                if (password.length < 6) {
                    App.getInstance().showToast(R.string.register_tips4)
                    return
                }
                if (isFastClick()) {
                    return
                }
                ReqUserForget(ReqUserForget.Params(phone, code, password), object : BaseResponse<BaseData> {
                    override fun onResponse(request: BaseRequest<*, *>, data: BaseData?) {
                        // A null body is routed to onResponseError, which shows the generic
                        // request error.
                        if (data == null) {
                            onResponseError(request)
                            return
                        }
                        // The server message is shown whether or not the reset succeeded.
                        App.getInstance().showToast(data.return_msg)
                        // On failure the screen stays open with its input, so the user can correct
                        // it and confirm again.
                        if ("success" == data.return_code) {
                            finish()
                        }
                    }

                    override fun onResponseError(request: BaseRequest<*, *>) {
                        App.getInstance().showToast(R.string.request_error)
                    }
                }, LoadingDialog(this)).request()
            }
        }
    }
}
