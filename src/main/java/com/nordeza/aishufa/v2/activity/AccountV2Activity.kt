/*
 * Account and security screen for the phone number passed in by the caller, shown through
 * UiUtils.hidePhoneNumber. Taps are routed through onClick by view id to a password change, phone
 * rebinding or account deletion. Rebinding runs in a popup. It first sends and checks a code for
 * the old number, then binds the new number using the token and user id stored in SPUtils.
 */
package com.nordeza.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.BindingErrBean
import com.nordeza.aishufa.request.ReqUpdateMobile
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.UiUtils
import com.nordeza.aishufa.v2.popup.UpdatePhonePopup
import com.nordeza.aishufa.v2.utils.ViewUtil
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import com.nordeza.aishufa.word.activities.LoginActivity

/**
 * 账号与安全 页面
 */
class AccountV2Activity : BaseActivity(), View.OnClickListener {
    /**
     * This field is kept so the verification callback can move the same popup to its next step.
     */
    private var updatePhonePopup: UpdatePhonePopup? = null
    /**
     * Filled once in onCreate and reused for the display, both popups and the deletion screen.
     */
    private var oldPhone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_account)
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.update_pwd))
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.phone))
        // The starting Intent must carry extras, or the !! throws and the screen fails to open.
        oldPhone = intent.extras!!.getString("oldPhone").toString()
        val textView: TextView = findViewById(R.id.text_phone)
        textView.text = UiUtils.hidePhoneNumber(oldPhone)
    }

    /**
     * Only the ids listed here react; a click on any other view does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.update_pwd -> {
                showUpdatePwdPopup(oldPhone)
            }

            R.id.phone -> {
                showUpdatePhonePopup()

            }
            R.id.delete_account -> {
                val bundle = Bundle()
                bundle.putString("MOBILE", oldPhone)
                // The deletion screen receives the full number under the key MOBILE.
                jumpActivity(AccountDeleteActivity::class.java, bundle)
            }
        }
    }

    /**
     * 弹出换绑手机号popup
     */
    private fun showUpdatePhonePopup() {
        // A new popup is built on each tap, replacing the earlier reference. Its actions are
        // forwarded: sendCode to sendYzmCode, valid to smsValid, and click to userBindMobile.
        updatePhonePopup = UpdatePhonePopup(this, oldPhone).setBtnClick(object :
            UpdatePhonePopup.BtnClick {
            override fun click(newPhone: String, code: String) {
                userBindMobile(newPhone, code)
            }

            override fun valid(oldPhone: String, code: String) {
                smsValid(oldPhone, code)
            }

            override fun sendCode(phone: String) {
                sendYzmCode(phone)
            }
        })
        updatePhonePopup?.showPopupWindow()
    }

    /**
     * 旧手机号 短信验证
     */
    private fun smsValid(phone: String, code: String) {
        MainVM.smsValid(phone, code, object : DesCallBack<Any> {
            override fun success(t: Any) {
                // Only a successful check of the old number's code moves the popup on; a failure
                // just shows the error.
                updatePhonePopup?.changeUI()
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    private fun userBindMobile(phone: String, code: String) {
        // The token and user id are read from SPUtils at call time, so they reflect the session
        // stored at that moment.
        MainVM.userBindMobile(
            SPUtils.getInstance(this).auth_token,
            SPUtils.getInstance(this).userId, phone, code,
            object : DesCallBack<BindingErrBean> {
                override fun success(t: BindingErrBean) {
                    // On success, WebInfoActivity opens without extras, and the popup is not
                    // dismissed here.
                    jumpActivity(WebInfoActivity::class.java)
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }

            })
    }

    /**
     * 换绑手机号
     */
    private fun updateMobile(phone: String) {
        //换绑手机号
        val params = ReqUpdateMobile.Params(
            phone, App.getInstance().loginUser.user_id
        )
        val req = ReqUpdateMobile(
            params,
            object : BaseResponse<ReqUpdateMobile.Data> {
                override fun onResponse(
                    request: BaseRequest<*, *>?, data: ReqUpdateMobile.Data?
                ) {
                    // This logout path runs on every response, whatever the returned data holds.
                    updatePhonePopup?.dismiss()
                    App.getInstance().setUser(null)
                    // The user and all activities are cleared before LoginActivity starts, so the
                    // app returns to a fresh login.
                    App.getInstance().activityClear()
                    val intent = Intent(this@AccountV2Activity, LoginActivity::class.java)
                    startActivity(intent)
                }

                override fun onResponseError(request: BaseRequest<*, *>?) {
                    App.getInstance().showToast(R.string.request_error)
                }
            }, null)
        req.request()

    }
}
