/*
 * A stateless singleton through which screens make their network calls. Each method asks
 * ApiClient's service for an Observable, applies an RxStreamHelper transformer so the request runs
 * on the io scheduler and its result arrives on the Android main thread, and then subscribes a
 * Destiny built from the caller's DesCallBack. Most methods use io_Main, which unwraps the
 * BaseJson envelope and turns failed statuses into errors. getPaperInfo, requestTTSMp3 and
 * getBookImageUrl use io_MainV2, which hands the response body over unchecked. Tokens and user ids
 * are passed in on every call, because nothing here keeps a session.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.pojo.AppNewVersionBean
import com.nordeza.aishufa.pojo.BindingErrBean
import com.nordeza.aishufa.pojo.BookUrlBean
import com.nordeza.aishufa.pojo.CourseDetailsBean
import com.nordeza.aishufa.pojo.CourseVideoBean
import com.nordeza.aishufa.pojo.HomeBean
import com.nordeza.aishufa.pojo.JuheBean
import com.nordeza.aishufa.pojo.LoginInfoBean
import com.nordeza.aishufa.pojo.QiniuBean
import com.nordeza.aishufa.pojo.SendSmsCodeBean
import com.nordeza.aishufa.pojo.UserDataBean
import com.nordeza.aishufa.pojo.VideoPlayBean
import com.nordeza.aishufa.pojo.bbbBean
import com.nordeza.aishufa.v2.bean.CardManagerBean
import com.nordeza.aishufa.v2.bean.LoginDeviceBean
import com.nordeza.aishufa.v2.bean.SyncCourseBean
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean
import com.nordeza.aishufa.v2.bean.TTSAudioBean
import com.nordeza.aishufa.v2.bean.WhiteMacBean

object MainVM {

    /**
     * Sends the credentials as a form map; the sign key is always present and always sent as an
     * empty string.
     */
    fun login(mobile: String, password: String, callback: DesCallBack<LoginInfoBean>) {
        val map: MutableMap<String, String> = HashMap()
        map.put("mobile", mobile)
        map.put("password", password)
        map.put("sign", "")
        ApiClient.getInstance().apiService.passportLogin(map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Passes the caller's map through unchanged, so the caller chooses every field; the unwrapped
     * data arrives as a plain string map.
     */
    fun register(map: Map<String, String>, callback: DesCallBack<Map<String, String>>) {
        ApiClient.getInstance().apiService.passportReg(map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }


    /**
     * The result type is Any, so the callback tells the caller only whether the call succeeded or
     * failed.
     */
    fun passportFindPwd( map: Map<String, String>, callback: DesCallBack<Any>) {
        ApiClient.getInstance().apiService.passportFindPwd(map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * The list argument is one string, forwarded as-is; any joining of several values is up to the
     * caller.
     */
    fun requestLuboJuheData(list: String, callback: DesCallBack<JuheBean>) {
        ApiClient.getInstance().apiService.requestLuboJuheData(list)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun requestVideoDetail(courseId: String, callback: DesCallBack<CourseDetailsBean>) {
        ApiClient.getInstance().apiService.requestVideoDetail(courseId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Both ids go to the request together, so a section is looked up within the given course.
     */
    fun requestVideoUrl(
        courseId: String,
        sectionId: String,
        callback: DesCallBack<CourseVideoBean>
    ) {
        ApiClient.getInstance().apiService.requestVideoUrl(courseId, sectionId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }


    /**
     * The token and userId come from the caller on each call, because this object stores neither.
     */
    fun requestUserInfo(token: String, userId: String, callback: DesCallBack<UserDataBean>) {
        ApiClient.getInstance().apiService.userBaseDetail(token, userId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * The map carries only the fields to change; failure details come back typed as
     * BindingErrBean.
     */
    fun updateUser(
        token: String,
        userId: String,
        map: Map<String, String>,
        callback: DesCallBack<BindingErrBean>
    ) {
        ApiClient.getInstance().apiService.updateUser(token, userId, map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * All three values are forwarded in this order: mobile, code, destoryAppId.
     */
    fun destroyUser(
        mobile: String,
        code: String,
        destoryAppId: String,
        callback: DesCallBack<Any>
    ) {
        ApiClient.getInstance().apiService.destroyUser(mobile, code, destoryAppId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Sends the fixed second argument "1", which smsValid also sends when the code is checked.
     */
    fun sendRegCode(mobile: String, callback: DesCallBack<SendSmsCodeBean>) {
        ApiClient.getInstance().apiService.smsSendVCodeToMobile(mobile, "1")
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Takes no arguments; any credentials would have to come from ApiClient itself.
     */
    fun getQiNiuToken( callback: DesCallBack<QiniuBean>) {
        ApiClient.getInstance().apiService.getQiNiuToken()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * The image list is forwarded as given, so the caller supplies it already in the form the
     * service expects.
     */
    fun adviceIndex(
        content: String,
        images: List<String>,
        userId: String,
        token: String,
        callback: DesCallBack<Any>
    ) {
        ApiClient.getInstance().apiService.adviceIndex(content, images, userId, token)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }


    fun requestVideoPlay(
        key: String,
        callback: DesCallBack<VideoPlayBean>
    ) {
        ApiClient.getInstance().apiService.requestVideoPlay(key)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun appVersionNew(
        callback: DesCallBack<AppNewVersionBean>
    ) {
        ApiClient.getInstance().apiService.appVersionNew()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }


    /**
     * Takes no arguments; the home data depends only on what ApiClient sends with the request.
     */
    fun pencilIndex(
        callback: DesCallBack<HomeBean>
    ) {
        ApiClient.getInstance().apiService.pencilIndex()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Uses form to choose the endpoint: 1 calls getPaperInfo and 2 calls getKaixinPaperInfo. For
     * any other value, such as 0, no request is made and the callback is never invoked. Both
     * branches use io_MainV2, so the bbbBean body skips io_Main's status check.
     */
    fun getPaperInfo(
        form: Int,
        pageId: String,
        pagetype: Int,
        callback: DesCallBack<bbbBean>

    ) {
        if (form == 1) {
            ApiClient.getInstance().apiService.getPaperInfo(pageId, pagetype)
                .compose(RxStreamHelper().io_MainV2())
                .subscribe(Destiny(callback))
        } else if (form == 2) {
            ApiClient.getInstance().apiService.getKaixinPaperInfo(pageId, pagetype)
                .compose(RxStreamHelper().io_MainV2())
                .subscribe(Destiny(callback))
        }

    }

    /**
     * The theme number is the request's only parameter.
     */
    fun getAiPencilCourse(
        aipencil_theme: Int,
        callback: DesCallBack<SyncCourseBean>
    ) {
        ApiClient.getInstance().apiService.getPencilCourse(aipencil_theme)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun requestCourseDetail(
        courseId: String,
        callback: DesCallBack<SyncCourseDetailBean>
    ) {
        ApiClient.getInstance().apiService.requestCourseDetail(courseId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))

    }

    /**
     * Sends the same fixed "1" as sendRegCode, with the code the user typed in.
     */
    fun smsValid(
        mobile: String,
        code: String,
        callback: DesCallBack<Any>
    ) {
        ApiClient.getInstance().apiService.smsValid(mobile, "1", code)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }


    /**
     * The fixed "1" sits between uid and mobile here, so argument order matters when changing this
     * call.
     */
    fun userBindMobile(
        token: String,
        uid: String,
        mobile: String,
        code: String,
        callback: DesCallBack<BindingErrBean>
    ) {
        ApiClient.getInstance().apiService.userBindMobile(token, uid, "1", mobile, code)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getCardManagerList(
        token: String,
        userId: String,
        callback: DesCallBack<CardManagerBean>
    ) {
        ApiClient.getInstance().apiService.getCardManagerList(token, userId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * The only method that uses apiServiceV2; params is one prebuilt string that is forwarded
     * untouched.
     */
    fun loginByDevice(
        params: String,
        callback: DesCallBack<LoginDeviceBean>
    ) {
        ApiClient.getInstance().apiServiceV2.loginByDevice(params)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }
    /**
     * Forwards the pen's MAC string unchanged; the result is typed WhiteMacBean.
     */
    fun pencilConnect(
        pen_mac: String,
        callback: DesCallBack<WhiteMacBean>
    ) {
        ApiClient.getInstance().apiService.pencilConnect(pen_mac)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }
    /**
     * Appends the fixed values "Guozi" and "2" after the caller's text and sign. It uses
     * io_MainV2, so the audio bean arrives without any status check.
     */
    fun requestTTSMp3(
        text: String,
        sign: String,
        callback: DesCallBack<TTSAudioBean>
    ) {
        ApiClient.getInstance().apiService.requestTTSMp3(text, sign, "Guozi", "2")
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }



    /**
     * Both ids are Ints here, unlike the String ids elsewhere, and io_MainV2 passes the
     * BookUrlBean through as-is.
     */
    fun getBookImageUrl(
        user_id: Int,
        form_base_id: Int,
        callback: DesCallBack<BookUrlBean>
    ) {
        ApiClient.getInstance().apiService.getBookImageUrl(user_id, form_base_id)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }



}
