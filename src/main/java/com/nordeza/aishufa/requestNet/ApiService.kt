/*
 * Declares the Retrofit calls of the v1 backend, each returning an RxJava Observable that sends
 * the request only when subscribed and emits the parsed reply. Most replies come wrapped in
 * BaseJson; getPaperInfo, getKaixinPaperInfo, requestTTSMp3 and getBookImageUrl are parsed
 * straight into their own beans. The paths have no leading slash, so Retrofit resolves them under
 * the base URL's path.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.pojo.AppNewVersionBean
import com.nordeza.aishufa.pojo.BaseJson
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
import com.nordeza.aishufa.v2.bean.SyncCourseBean
import com.nordeza.aishufa.v2.bean.SyncCourseDetailBean
import com.nordeza.aishufa.v2.bean.TTSAudioBean
import com.nordeza.aishufa.v2.bean.WhiteMacBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * v1 endpoints. Every call is a POST to api/<method name>, its arguments sent as form fields.
 */
interface ApiService {

    @FormUrlEncoded
    @POST("api/passportLogin")
    fun passportLogin(@FieldMap map: Map<String, String>): Observable<BaseJson<LoginInfoBean>>

    @FormUrlEncoded
    @POST("api/passportReg")
    fun passportReg(@FieldMap map: Map<String, String>): Observable<BaseJson<Map<String, String>>>

    @FormUrlEncoded
    @POST("api/passportFindPwd")
    fun passportFindPwd(@FieldMap map: Map<String, String>): Observable<BaseJson<Any>>

    /**
     * The list argument goes out as one string field, so any list must be encoded into text by the
     * caller.
     */
    @FormUrlEncoded
    @POST("api/requestLuboJuheData")
    fun requestLuboJuheData(@Field("list") list: String): Observable<BaseJson<JuheBean>>

    @FormUrlEncoded
    @POST("api/requestVideoDetail")
    fun requestVideoDetail(@Field("course_id") course_id: String): Observable<BaseJson<CourseDetailsBean>>

    @FormUrlEncoded
    @POST("api/requestVideoUrl")
    fun requestVideoUrl(
        @Field("course_id") course_id: String,
        @Field("section_id") section_id: String
    ): Observable<BaseJson<CourseVideoBean>>

    @FormUrlEncoded
    @POST("api/requestVideoPlay")
    fun requestVideoPlay(@Field("key") key: String): Observable<BaseJson<VideoPlayBean>>

    @FormUrlEncoded
    @POST("api/userBaseDetail")
    fun userBaseDetail(
        @Field("token") token: String,
        @Field("user_id") user_id: String
    ): Observable<BaseJson<UserDataBean>>

    /**
     * The fixed token and user_id fields are written first, then the map's entries, so a map key
     * of token or user_id sends that name twice.
     */
    @FormUrlEncoded
    @POST("api/updateUser")
    fun updateUser(
        @Field("token") token: String,
        @Field("user_id") user_id: String,
        @FieldMap map: Map<String, String>
    ): Observable<BaseJson<BindingErrBean>>

    @FormUrlEncoded
    @POST("api/userBindMobile")
    fun userBindMobile(
        @Field("token") token: String,
        @Field("user_id") user_id: String,
        @Field("type") type: String,
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Observable<BaseJson<BindingErrBean>>

    @FormUrlEncoded
    @POST("api/destroyUser")
    fun destroyUser(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("app_id") app_id: String
    ): Observable<BaseJson<Any>>

    @FormUrlEncoded
    @POST("api/smsSendVCodeToMobile")
    fun smsSendVCodeToMobile(
        @Field("mobile") mobile: String,
        @Field("type") type: String
    ): Observable<BaseJson<SendSmsCodeBean>>

    @FormUrlEncoded
    @POST("api/smsValid")
    fun smsValid(
        @Field("mobile") mobile: String,
        @Field("type") type: String,
        @Field("code") code: String
    ): Observable<BaseJson<Any>>

    @POST("api/getQiNiuToken")
    fun getQiNiuToken(): Observable<BaseJson<QiniuBean>>

    @FormUrlEncoded
    @POST("api/adviceIndex")
    fun adviceIndex(
        @Field("content") content: String,
        @Field("images") images: List<String>,
        @Field("user_id") user_id: String,
        @Field("token") token: String
    ): Observable<BaseJson<Any>>

    @POST("api/appVersionNew")
    fun appVersionNew(): Observable<BaseJson<AppNewVersionBean>>

    /**
     * Like getQiNiuToken, it sends no fields and so is not form-encoded.
     */
    @POST("api/pencilIndex")
    fun pencilIndex(): Observable<BaseJson<HomeBean>>

    /**
     * The Int theme is written as its decimal text, e.g. 2 becomes aipencil_theme=2.
     */
    @FormUrlEncoded
    @POST("api/getPencilCourse")
    fun getPencilCourse(@Field("aipencil_theme") aipencil_theme: Int): Observable<BaseJson<SyncCourseBean>>

    @FormUrlEncoded
    @POST("api/requestCourseDetail")
    fun requestCourseDetail(@Field("course_id") course_id: String): Observable<BaseJson<SyncCourseDetailBean>>

    @FormUrlEncoded
    @POST("api/getCardManagerList")
    fun getCardManagerList(
        @Field("token") token: String,
        @Field("user_id") user_id: String
    ): Observable<BaseJson<CardManagerBean>>

    @FormUrlEncoded
    @POST("api/pencilConnect")
    fun pencilConnect(@Field("pen_mac") pen_mac: String): Observable<BaseJson<WhiteMacBean>>

    /**
     * Unlike the BaseJson calls, the reply is parsed directly into bbbBean, as is
     * getKaixinPaperInfo's, which takes the same two fields.
     */
    @FormUrlEncoded
    @POST("api/getPaperInfo")
    fun getPaperInfo(
        @Field("page_id") page_id: String,
        @Field("page_type") page_type: Int
    ): Observable<bbbBean>

    @FormUrlEncoded
    @POST("api/getKaixinPaperInfo")
    fun getKaixinPaperInfo(
        @Field("page_id") page_id: String,
        @Field("page_type") page_type: Int
    ): Observable<bbbBean>

    /**
     * All four fields are plain strings, so speed and voice are sent exactly as the caller formats
     * them.
     */
    @FormUrlEncoded
    @POST("api/requestTTSMp3")
    fun requestTTSMp3(
        @Field("text") text: String,
        @Field("sign") sign: String,
        @Field("voice") voice: String,
        @Field("speed") speed: String
    ): Observable<TTSAudioBean>

    /**
     * Both ids are Ints and reach the form as decimal text, so an id of 0 is sent as "0".
     */
    @FormUrlEncoded
    @POST("api/getBookImageUrl")
    fun getBookImageUrl(
        @Field("user_id") user_id: Int,
        @Field("form_base_id") form_base_id: Int
    ): Observable<BookUrlBean>
}
