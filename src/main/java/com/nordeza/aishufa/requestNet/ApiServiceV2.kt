package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.pojo.BaseJson
import com.nordeza.aishufa.v2.bean.LoginDeviceBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * v2 endpoints, sent through the v2 client. Same convention as ApiService.
 */
interface ApiServiceV2 {

    @FormUrlEncoded
    @POST("api/loginByDevice")
    fun loginByDevice(@Field("params") params: String): Observable<BaseJson<LoginDeviceBean>>
}
