/*
 * Runs a two-stage phone-number change in a popup. In stage one the user gets a code for the
 * current number and submits it for checking. After changeUI, the user enters a new 11-character
 * number, gets a code for it and submits both. init looks up and wires every view, and all actions
 * reach the caller through the BtnClick set with setBtnClick. One 60-second CountDownTimer
 * throttles the get-code button in both stages and is reset on stage change and on destroy.
 */
package com.nordeza.aishufa.v2.popup

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.nordeza.aishufa.R
import com.nordeza.aishufa.utils.UiUtils
import com.nordeza.aishufa.word.App

import razerdp.basepopup.BasePopupWindow

/**
 * phone is only displayed through UiUtils.hidePhoneNumber and passed back to sendCode and valid;
 * it is never edited here.
 */
class UpdatePhonePopup(private val context: Context, phone: String) : BasePopupWindow(context) {

    var iv_popup_deleted: FrameLayout
    var countDownTimer: CountDownTimer
    var text_phone: TextView
    var text_cancel: TextView
    var text_success: TextView
    var edit_phone: EditText
    var code: EditText
    var next: AppCompatButton
    /**
     * lateinit because the timer object in init refers to get_code before it is looked up; the
     * timer's callbacks run only after start(), which happens in click handlers once get_code is
     * set.
     */
    lateinit var get_code: AppCompatButton
    var linear_next: LinearLayout
    /**
     * Stays null until setBtnClick is called; every handler checks it, so without a listener
     * clicks only run validation and the timer.
     */
    private var btnClick: BtnClick? = null

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_upload_phone)
    }

    fun setBtnClick(btnClick: BtnClick?): UpdatePhonePopup {
        this.btnClick = btnClick
        return this
    }

    /**
     * cancel() alone would leave the button disabled and grey, so onFinish is called directly to
     * restore its label, enabled state and colour.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
        countDownTimer.onFinish()
    }

    /**
     * Switches to stage two: hides the current-number line and next, empties the code field, and
     * makes edit_phone editable. Showing linear_next also redirects get_code to the new number.
     * The timer is reset as in onDestroy so a code can be requested at once.
     */
    fun changeUI() {
        text_phone.visibility = View.GONE
        next.visibility = View.GONE
        code.setText("")
        edit_phone.visibility = View.VISIBLE
        edit_phone.isFocusable = true
        edit_phone.isFocusableInTouchMode = true
        edit_phone.requestFocus()
        linear_next.visibility = View.VISIBLE
        countDownTimer.cancel()
        countDownTimer.onFinish()
    }

    /**
     * sendCode receives whichever number get_code targets; valid gets the current number with the
     * stage-one code; click gets the new number with the stage-two code.
     */
    interface BtnClick {
        fun sendCode(phone: String)
        fun valid(oldPhone: String, code: String)
        fun click(newPhone: String, code: String)
    }

    init {
        // Runs 60 s with a tick each second; at 59400 ms left the label shows 59, because integer
        // division drops the remainder.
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

        iv_popup_deleted = findViewById<FrameLayout>(R.id.iv_popup_deleted)
        text_phone = findViewById<TextView>(R.id.text_phone)
        text_phone.text = "登录手机号：" + UiUtils.hidePhoneNumber(phone)
        text_cancel = findViewById<TextView>(R.id.text_cancel)
        text_success = findViewById<TextView>(R.id.text_success)
        edit_phone = findViewById<EditText>(R.id.edit_phone)
        code = findViewById<EditText>(R.id.code)
        next = findViewById<AppCompatButton>(R.id.next)
        get_code = findViewById<AppCompatButton>(R.id.get_code)
        linear_next = findViewById<LinearLayout>(R.id.linear_next)

        get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // linear_next is shown once the old phone is verified: the code goes to the new number
                if (linear_next.visibility == View.VISIBLE) {
                    // Only the length is checked, not the characters; a wrong length shows a
                    // toast, and neither the timer nor sendCode runs.
                    if (edit_phone.text.length != 11) {
                        App.getInstance().showToast(R.string.register_tips2)
                        return
                    }
                    countDownTimer.start()
                    if (btnClick != null) {
                        btnClick!!.sendCode(edit_phone.text.toString())
                    }
                } else {
                    // In stage one the code always goes to the constructor's phone, and the timer
                    // starts even when no listener is set.
                    countDownTimer.start()
                    if (btnClick != null) {
                        btnClick!!.sendCode(phone)
                    }
                }
            }
        })


        iv_popup_deleted.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // valid is only called with exactly 6 characters; the popup stays in stage one
                // until changeUI is called.
                if (code.text.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                } else {
                    if (btnClick != null) {
                        btnClick!!.valid(phone, code.text.toString())
                    }
                }
            }
        })


        text_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        text_success.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The number is checked before the code, so when both are wrong only the
                // phone-length toast appears.
                if (edit_phone.text.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                } else if (code.text.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                } else {
                    if (btnClick != null) {
                        btnClick!!.click(edit_phone.text.toString(), code.text.toString())
                    }
                }
            }
        })
    }
}
