/*
 * Builds an OkHttp client that adds app, user and device headers to every request and then logs
 * the full exchange. The header interceptor is added before the body-level logging interceptor, so
 * logged requests already carry those headers. The logger masks the values of the two token
 * headers before passing lines to LogUtil.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.word.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class InternalOkHttpClient {
    companion object{
        /**
         * Each call returns a new client with 60-second connect, read and write timeouts and retry
         * on connection failure. newBuilder keeps those settings while the interceptors are added.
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
                            // Values are read inside intercept, so each request gets the current
                            // token, user id and device address when it is sent. addHeader appends
                            // and does not replace a header of the same name.
                            val request = chain.request().newBuilder()
                                    .addHeader("app-version", SettingUtil.versionName(App.getContext()))
                                    .addHeader("appid", "aipencil-andoird")
                                    .addHeader("app-type","1")
                                    .addHeader("token", SPUtils.getInstance(App.getContext()).auth_token)
                                    .addHeader("Authorization",SPUtils.getInstance(App.getContext()).auth_token)
                                    .addHeader("user-id", SPUtils.getInstance(App.getContext()).userId)
                                    .addHeader("app-channel", SPUtils.getChannel(App.getContext()))
                                    .addHeader("pencil-mac", App.getInstance().deviceNowAddress)
                                    .build()
                            return chain.proceed(request)
                        }
                    })
                    .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                        override fun log(message: String) {
                            // keep the auth token headers out of the log
                            val line = if (message.startsWith("token:") || message.startsWith("Authorization:")) {
                                // A logged line such as token: abc123 becomes token: ***, because
                                // substringBefore(':') keeps only the header name.
                                message.substringBefore(':') + ": ***"
                            } else {
                                message
                            }
                            // If the info-level call throws, the stack trace is printed and the
                            // same line is logged again at error level.
                            try {
                                LogUtil.i("HTTP_INFO",line)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                LogUtil.e("HTTP_INFO",line)
                            }
                        }

                    }).setLevel(HttpLoggingInterceptor.Level.BODY))
                    .build()
        }

    }
}
