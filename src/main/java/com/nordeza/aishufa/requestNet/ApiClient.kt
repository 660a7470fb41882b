/*
 * Provides one shared ApiClient holding two Retrofit instances with the same base URL, Gson
 * converter and RxJava2 call adapter, differing only in the OkHttp client each sends requests
 * through. getInstance hands out that instance. The apiService and apiServiceV2 getters return
 * interface proxies built from retrofit and retrofitV2 respectively, calling create whenever the
 * matching cache field is null and returning the cached proxy otherwise.
 */
package com.nordeza.aishufa.requestNet

import android.util.Log

import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        /**
         * SYNCHRONIZED lazy initialisation means concurrent first calls to getInstance still build
         * only one ApiClient.
         */
        private val shared: ApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { ApiClient() })
        fun getInstance() = shared
    }

    private var apiServiceCache: ApiService? = null
    private val retrofit: Retrofit
    private var apiServiceV2Cache: ApiServiceV2? = null
    private val retrofitV2: Retrofit

    init {
        val okHttpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS) //设置连接超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
        // Each log line goes to Log.i under the HTTP_INFO tag, falling back to Log.e with the same
        // text if that call throws; BODY level includes request and response headers and bodies.
        val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                try {
                    Log.i("HTTP_INFO", message);
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("HTTP_INFO", message);
                }
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY) //日志级别设置为BODY

        okHttpClientBuilder.addInterceptor(loggingInterceptor).build()
        // Both builders must be assigned in init because retrofit and retrofitV2 are non-null
        // vals.
        retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Api.APP_DOMAIN)
                // v1客户端
                .client(InternalOkHttpClient.getOkhttpClient())
                .build()
        retrofitV2 = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(Api.APP_DOMAIN)
                // v2客户端
                .client(InternalV2OkHttpClient.getOkhttpClient())
                .build()
    }


    /**
     * 获取ApiService
     */
    val apiService: ApiService get() {
        return if (apiServiceCache == null) {
            retrofit.create(ApiService::class.java)
        } else {
            apiServiceCache!!
        }
    }

    /**
     * 获取ApiServiceV2
     */
    val apiServiceV2: ApiServiceV2 get() {
        // Same as getApiService, but built from retrofitV2 so calls go through the v2 client.
        return if (apiServiceV2Cache == null) {
            retrofitV2.create(ApiServiceV2::class.java)
        } else {
            apiServiceV2Cache!!
        }
    }
}
