/*
 * Lets the user set a new password after confirming a code sent to the fixed current number. init
 * shows that number through UiUtils.hidePhoneNumber, wires the buttons, and forwards code requests
 * and the final submission to the BtnClick listener from setBtnClick. A 60-second CountDownTimer
 * keeps the get-code button disabled between requests.
 */
package com.nordeza.aishufa.v2.popup

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.nordeza.aishufa.R
import com.nordeza.aishufa.utils.UiUtils
import com.nordeza.aishufa.word.App

import razerdp.basepopup.BasePopupWindow

class UpdatePwdPopup(private val context: Context, private val oldPhone: String) : BasePopupWindow(context) {

    var iv_popup_deleted: ImageView
    var countDownTimer: CountDownTimer
    var text_cancel: TextView
    var text_success: TextView
    var edit_phone: TextView
    var code: EditText
    var password1: EditText
    /**
     * lateinit because the timer's callbacks, defined before the lookup in init, refer to it; they
     * only run after start(), when it is already assigned.
     */
    lateinit var get_code: AppCompatButton
    private var btnClick: BtnClick? = null


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_upload_pwd)
    }

    fun setBtnClick(btnClick: BtnClick?): UpdatePwdPopup {
        this.btnClick = btnClick
        return this
    }
    /**
     * cancel() leaves the button disabled, so onFinish is called directly to restore its label,
     * enabled state and colour.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
        countDownTimer.onFinish()
    }
    /**
     * Both methods receive oldPhone, since this popup has no editable number.
     */
    interface BtnClick {
        fun sendCode(phone: String)

        fun click(phone: String, code: String, pwd: String)
    }

    init {
        // Runs 60 s, ticking each second; at 30500 ms left the label shows 30.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                get_code.text = "重新发送(" + millisUntilFinished / 1000 + ")"
                get_code.isEnabled = false
                get_code.setTextColor(context.resources.getColor(R.color.color_999999))
            }

            override fun onFinish() {
                get_code.setText(R.string.register_code_get)
                get_code.isEnabled = true
                get_code.setTextColor(context.resources.getColor(R.color.c_40ADFF))
            }
        }

        iv_popup_deleted = findViewById<ImageView>(R.id.iv_popup_deleted)
        text_cancel = findViewById<TextView>(R.id.text_cancel)
        text_success = findViewById<TextView>(R.id.text_success)
        edit_phone = findViewById<TextView>(R.id.edit_phone)
        edit_phone.text = UiUtils.hidePhoneNumber(oldPhone)
        code = findViewById<EditText>(R.id.code)
        password1 = findViewById<EditText>(R.id.password1)
        get_code = findViewById<AppCompatButton>(R.id.get_code)

        get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The timer starts only when a listener is set, so with none the button does
                // nothing at all.
                if (btnClick != null) {
                    countDownTimer.start()
                    btnClick!!.sendCode(oldPhone)
                }
            }
        })


        iv_popup_deleted.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })


        text_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        text_success.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The code must be exactly 6 characters and the password at least 6. The code is
                // checked first, so one tap shows at most one toast.
                if (code.text.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                } else if (password1.text.length < 6) {
                    App.getInstance().showToast(R.string.register_tips4)
                } else {
                    if (btnClick != null) {
                        btnClick!!.click(oldPhone, code.text.toString(), password1.text.toString())
                    }
                }
            }
        })

    }
}
