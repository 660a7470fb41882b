/*
 * Signs a user in against two back ends in turn and then opens the main screen. Taps arrive
 * through onClick, which checks the agreement flag and the field lengths before calling login.
 * login sends the whitespace-stripped account and password through MainVM, stores the returned
 * tokens with SPUtils, and hands the name to aiLogin, which reads the stored user id back. aiLogin
 * turns to aiRegister on return code "1003", and aiRegister goes back to aiLogin on "success".
 * Every path where this chain stops dismisses the loading started in login.
 */
package com.nordeza.aishufa.word.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.dialog.LoadingDialog
import com.nordeza.aishufa.pojo.LoginInfoBean
import com.nordeza.aishufa.request.ReqUserLogin
import com.nordeza.aishufa.request.ReqUserRegister
import com.nordeza.aishufa.request.core.BaseData
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.ui.activities.WebInfoActivity
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.v2.MainV2Activity
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import java.util.UUID

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * True while the user has accepted the privacy policy, and login refuses to proceed without
     * it. It starts from the saved "IS_AGREE" value in init and is flipped by the checkbox.
     */
    private var isClick: Boolean = false
    private var isShow = false // 密码是否明文显示

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep the default
        // status bar. The fullscreen layout flag lets the content draw under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }
        setContentView(R.layout.activity_login)
        init()
    }

    private fun init() {
        // Prefills the account field through App's account getter, the same property aiLogin sets
        // after a successful sign-in.
        findViewById<EditText>(R.id.account).setText(App.getInstance().getAccount()) //设置历史账号
        val tvYonghuxieyi = findViewById<TextView>(R.id.tv_yonghuxieyi)
        tvYonghuxieyi.text = Html.fromHtml("阅读并接受<font color='#3CAB3C'>《${getString(R.string.app_name)}隐私政策》</font>" )
        val tvYinsizhengce = findViewById<TextView>(R.id.tv_yinsizhengce)
        tvYinsizhengce.text = Html.fromHtml("和 <font color='#3CAB3C'>《${getString(R.string.app_name)}用户协议》")
        // The agreement counts only when the key exists and holds true. A first launch therefore
        // shows the unchecked box and leaves isClick false.
        if (SPUtils.getInstance(applicationContext).contains("IS_AGREE") && SPUtils.getInstance(applicationContext).getBoolean("IS_AGREE")) {
            findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_checked))
            isClick = true
        } else {
            findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_uncheck))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> finish()
            R.id.login -> {
                // The checks run in order: agreement, then an account of at least 11 characters,
                // then a password of at least 6. Only when all pass does login start. The lengths
                // count spaces, so a 13-character account with two spaces passes here and login
                // later sends it as 11 characters.
                if (isFastClick()) {
                    return
                }
                if(isClick){
                    if (findViewById<EditText>(R.id.account).text.length < 11) {
                        App.getInstance().showToast(R.string.login_tips1)
                    } else if (findViewById<EditText>(R.id.pwd).text.length < 6) {
                        App.getInstance().showToast(R.string.login_tips2)
                    } else {
                        login()
                    }
                }else{
                    ToastUtils.showShort("请您阅读并同意下方隐私政策再进行操作")
                }
            }
            R.id.forget -> {
                // Password reset needs exactly 11 characters, which is stricter than the
                // at-least-11 login check. A 12-character account can log in but cannot reach
                // showUpdatePwdPopup.
                if (findViewById<EditText>(R.id.account).text.length != 11) {
                    App.getInstance().showToast(R.string.login_tips1)
                } else {
                    showUpdatePwdPopup(findViewById<EditText>(R.id.account).text.toString())
                }

            }
            R.id.register -> {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            R.id.iv_show_password -> {
                // Toggles between a masked and a visible password field. After each inputType
                // change the cursor is put back at the end of the text and the eye icon is swapped
                // to match.
                if (isShow) {
                    findViewById<EditText>(R.id.pwd).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    isShow = false
                    findViewById<EditText>(R.id.pwd).setSelection(findViewById<EditText>(R.id.pwd).text.toString().length)
                    findViewById<ImageView>(R.id.iv_show_password).setImageResource(R.mipmap.hide)
                } else {
                    findViewById<EditText>(R.id.pwd).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    isShow = true
                    findViewById<EditText>(R.id.pwd).setSelection(findViewById<EditText>(R.id.pwd).text.toString().length)
                    findViewById<ImageView>(R.id.iv_show_password).setImageResource(R.mipmap.pwd_show)
                }
            }
            R.id.checkbox, R.id.ll_checked -> {
                // Each tap flips the flag and writes it to "IS_AGREE" at once, so the choice is
                // restored by the next init.
                isClick = !isClick
                if (isClick) {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE", true)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_checked))
                } else {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE", false)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_uncheck))
                }
            }
            R.id.tv_yinsizhengce -> {
                if (isFastClick()) {
                    return
                }
                // Both links open WebInfoActivity with the page address under the "url" extra.
                // tv_yinsizhengce passes Api.AGREEMENT_URL and tv_yonghuxieyi passes
                // Api.PRIVACY_URL.
                val bundle = Bundle()
                bundle.putString("url", Api.AGREEMENT_URL)
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.tv_yonghuxieyi -> {
                if (isFastClick()) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("url", Api.PRIVACY_URL)
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    private fun login() {
        // The loading shown here stays up across login, aiLogin and aiRegister and is dismissed
        // only where the chain stops.
        showLoading()
        // Removes all whitespace from both fields, inner spaces included, before sending. The same
        // stripped name is passed on to aiLogin and aiRegister.
        val name = findViewById<EditText>(R.id.account).text.toString().replace("\\s".toRegex(), "")
        val pwd = findViewById<EditText>(R.id.pwd).text.toString().replace("\\s".toRegex(), "")
        MainVM.login(name, pwd, object : DesCallBack<LoginInfoBean> {
            override fun success(any: LoginInfoBean) {
                // Only code "200" stores the tokens and moves on to the AI login. Any other code
                // ends the loading with a failure message.
                if ("200" == any.code) {
                    // The user id is stored as a string here, and aiLogin reads it back through
                    // SPUtils rather than from this response.
                    SPUtils.getInstance(this@LoginActivity).putCode(any.auth_token, "" + any.user_id, any.auth_code)
                    aiLogin(name)
                } else {
                    dismissLoading()
                    App.getInstance().showToast(R.string.request_error)
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
                dismissLoading()
            }
        })
    }

    private fun aiLogin(name: String) {
        // Relies on the user id written by putCode in login, so this call has to come after that
        // step.
        val user_id = SPUtils.getInstance(this).userId
        val params = ReqUserLogin.Params(name, "YOUR_AI_PASSWORD", user_id)
        ReqUserLogin(params, object : BaseResponse<ReqUserLogin.Data> {
            override fun onResponseError(request: BaseRequest<*, *>?) {
                App.getInstance().showToast(R.string.request_error)
                dismissLoading()
            }

            override fun onResponse(request: BaseRequest<*, *>?, data: ReqUserLogin.Data?) {
                // Success needs both the "success" return code and a non-null user_info. A null
                // data falls through to the last branch.
                if (data != null && "success" == data.return_code && data.user_info != null) {
                    // Saves the fields as typed, not whitespace-stripped. The activity then opens
                    // MainV2Activity and finishes, so Back does not return here.
                    App.getInstance().account = findViewById<EditText>(R.id.account).text.toString()
                    App.getInstance().password = findViewById<EditText>(R.id.pwd).text.toString()
                    App.getInstance().setUser(data.user_info)
                    startActivity(Intent(this@LoginActivity, MainV2Activity::class.java))
                    dismissLoading()
                    finish()
                } else if ("1003" == data?.return_code) {
                    aiRegister(name)
                } else {
                    dismissLoading()
                    App.getInstance().showToast(data?.return_msg)
                }

            }

        }, null).request()
    }

    private fun aiRegister(name: String) {
        val user_id = SPUtils.getInstance(this).userId
        // Each attempt builds a new random UUID, so a repeat after "1003" sends a different value.
        val params = ReqUserRegister.Params("示例用户", name, UUID.randomUUID().toString(), "YOUR_AI_PASSWORD", user_id)
        ReqUserRegister(params, object : BaseResponse<BaseData> {
            override fun onResponseError(request: BaseRequest<*, *>?) {
                App.getInstance().showToast(R.string.request_error)
                dismissLoading()
            }

            override fun onResponse(request: BaseRequest<*, *>?, data: BaseData?) {
                // "1003" here repeats the registration with a fresh UUID, and "success" goes back
                // to aiLogin. Any other result ends the chain and shows the returned message.
                if ("1003" == data?.return_code) {
                    aiRegister(name)
                } else if ("success" == data?.return_code) {
                    aiLogin(name)
                } else {
                    dismissLoading()
                    ToastUtils.showShort(data?.return_msg)
                }

            }

        }, LoadingDialog(this)).request()
    }

}
