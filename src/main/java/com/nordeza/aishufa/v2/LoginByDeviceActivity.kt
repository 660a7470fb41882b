/*
 * Handles a launching deep-link Uri. Its query parameters fill global device and partner values
 * and, when "mac" appears in the link, the stored device address and name. If the link also
 * carries userId, userToken and userCode, they are saved and the token is checked against the
 * server's user info; only a matching id calls aiLogin. aiLogin and aiRegister call each other
 * from their responses: code 1003 on login leads to registration, and a successful registration
 * logs in again, ending in MainV2Activity.
 */
package com.nordeza.aishufa.v2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.aishufa.R
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.request.ReqUserLogin
import com.nordeza.aishufa.request.ReqUserRegister
import com.nordeza.aishufa.request.core.BaseData
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.requestNet.DesCallBack
import com.nordeza.aishufa.requestNet.MainVM
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import java.util.UUID

/**
 * 小状元导流登录页面
 */
class LoginByDeviceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_device)


        // Without a data Uri, as on a normal launcher start, no globals change and no login runs.
        val data: Uri? = intent.data //获取scheme链接中携带的参数
        if (data != null) {

            val str: String = data.toString()
            // The query is cleared before logging, so the logged text holds only scheme, host and
            // path.
            LogUtil.w("url:" + data.buildUpon().clearQuery().build())


            // A missing device_id or partner_id is stored as an empty string, not null.
            Api.mac = data.getQueryParameter("device_id").orEmpty()
            Api.qudao = data.getQueryParameter("partner_id").orEmpty()

            Api.isXiaozhuangyuan = true
            App.IS_PEN = 0

            // This is a substring test on the whole Uri text, so "mac" anywhere in it, not only as
            // a parameter name, enters this branch.
            if (str.contains("mac")) {
                val queryBeforeMac = str.subSequence(
                    str.indexOf("?").coerceAtLeast(0),
                    str.indexOf("mac") - 1
                )
                    .toString()
                // If "mac" matched somewhere other than a parameter name, getQueryParameter gives
                // null and an empty address is stored.
                App.setmDeviceAddress(
                    data.getQueryParameter("mac").orEmpty()
                )
                App.setmDeviceName(data.getQueryParameter("name").orEmpty())
            }
        }

        if (intent != null && intent.getData() != null) {
            val data = intent.getData()
            Log.w("LoginByDeviceActivity", "" + data?.buildUpon()?.clearQuery()?.build())
            Log.w("LoginByDeviceActivity","uid:"+data!!.getQueryParameter("userId"))
            // userId, userToken and userCode must all be present; otherwise nothing is saved and
            // no request is made.
            if (data.getQueryParameter("userId") != null && data.getQueryParameter("userToken") != null && data.getQueryParameter("userCode") != null && data.getQueryParameter("userId") != null) {
                // The values are stored before the server check, so they stay saved even if the
                // check fails or the id differs.
                SPUtils.getInstance(this).putCode(
                    data.getQueryParameter("userToken"),
                    data.getQueryParameter("userId"),
                    data.getQueryParameter("userCode")
                )

                // Only a token that is the named user's own session logs in as that user.
                MainVM.requestUserInfo("" + data.getQueryParameter("userToken"), "" + data.getQueryParameter("userId"), object : DesCallBack<UserDataBean> {
                    override fun success(userData: UserDataBean) {
                        // A mismatched or missing user id ends here with no message and no login.
                        if (userData.user?.id == data.getQueryParameter("userId")) aiLogin("" + data.getQueryParameter("userId"))
                    }

                    override fun failed(e: Throwable) {
                        App.getInstance().showToast(e.message)
                    }
                })
            }
        }
    }


    /**
     * 登录
     */
    private fun aiLogin(qiyeWeixinID: String) {
        // The value SPUtils keeps as userId is sent as the third login field, next to the link's
        // userId and a fixed password string.
        val deviceId = SPUtils.getInstance(this).userId
        val paramsLogin = ReqUserLogin.Params(
            qiyeWeixinID,
            "<AI_PASS>",
            deviceId
        )
        val req = ReqUserLogin(
            paramsLogin,
            object : BaseResponse<ReqUserLogin.Data> {
                override fun onResponse(
                    request: BaseRequest<*, *>?, userInfo: ReqUserLogin.Data?
                ) {
                    // Success needs both the return code "success" and a non-null user_info;
                    // anything else goes to the else branch.
                    if ("success" == userInfo?.return_code && userInfo.user_info != null) {
                        App.getInstance().account = ""
                        App.getInstance().password = ""

                        //登陆成功
                        App.getInstance().setUser(userInfo.user_info)
                        val intent = Intent(this@LoginByDeviceActivity, MainV2Activity::class.java)
                        startActivity(intent)
                        // Finishing removes this screen from the back stack, so Back from
                        // MainV2Activity does not return here.
                        finish()
                    } else {
                        // Only code "1003" leads to registration; any other failure shows
                        // return_msg as a toast.
                        if (userInfo?.return_code == "1003") {
                            aiRegister(qiyeWeixinID)
                        } else
                            App.getInstance().showToast(userInfo?.return_msg)
                    }
                }

                override fun onResponseError(request: BaseRequest<*, *>?) {
                    App.getInstance().showToast(R.string.request_error)
                }
            }, null)
        req.request()
    }

    /**
     * 注册
     */
    private fun aiRegister(qiyeWeixinID: String) {
        val deviceId = SPUtils.getInstance(this).userId
        // Each attempt sends a freshly generated random UUID as the third field, along with the
        // fixed name, the same id and the fixed password.
        val paramsRegister = ReqUserRegister.Params(
            "示例用户", qiyeWeixinID,
            UUID.randomUUID().toString(), "<AI_PASS>", deviceId
        )
        val req = ReqUserRegister(
            paramsRegister,
            object : BaseResponse<BaseData> {
                override fun onResponse(request: BaseRequest<*, *>?, data: BaseData?) {
                    // Code "1003" repeats registration with a new UUID, "success" goes back to
                    // aiLogin, and anything else shows return_msg.
                    if (data?.return_code == "1003") {
                        aiRegister(qiyeWeixinID)
                    } else if ("success" == data?.return_code) {
                        aiLogin(qiyeWeixinID)
                    } else ToastUtils.showShort(data?.return_msg)
                }

                override fun onResponseError(request: BaseRequest<*, *>?) {
                    App.getInstance().showToast(R.string.request_error)
                }
            }, null)
        req.request()
    }
}
