/*
 * Builds an OkHttp client that adds app version, app id, channel and device address headers to
 * every request and logs each request and response at body level. The header interceptor comes
 * before the logging interceptor, so logged requests show the added headers.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.word.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class InternalV2OkHttpClient {
    companion object{
        /**
         * Each call builds a new client with 60-second connect, read and write timeouts and retry
         * on connection failure.
         */
        fun getOkhttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build().newBuilder()
                    .addInterceptor(object : Interceptor {
                        override fun intercept(chain: Interceptor.Chain): Response {
                            // Channel and device address are read from Api fields when each
                            // request is sent, so later changes to them apply without rebuilding
                            // the client.
                            val request = chain.request().newBuilder()
                                    .addHeader("app-version", SettingUtil.versionName(App.getContext()))
                                    .addHeader("appid", "aipencil-andoird")
                                    .addHeader("app-channel",Api.qudao)
                                    .addHeader("macaddr",Api.mac)
                                    .build()
                            return chain.proceed(request)
                        }
                    })
                    .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                        override fun log(message: String) {
                            // A failure in the info-level log is caught and printed, and the
                            // message is logged again at error level.
                            try {
                                LogUtil.i("HTTP_INFO",message)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtil.e("HTTP_INFO",message)
                            }
                        }

                    }).setLevel(HttpLoggingInterceptor.Level.BODY))
                    .build()
        }

    }
}
