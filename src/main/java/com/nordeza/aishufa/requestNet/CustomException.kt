/*
 * Turns any throwable from a request chain into an ApiException with a code from Error and a
 * Chinese message for display. A Retrofit HttpException keeps its HTTP status as the code and gets
 * a message chosen by that status. Every other throwable is matched by type in a fixed order, and
 * the first matching branch sets code and message. Anything unmatched falls through to
 * Error.UNKNOWN with a generic message.
 */
package com.nordeza.aishufa.requestNet

import android.net.ParseException
import android.nfc.FormatException
import android.text.TextUtils

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class CustomException {
    companion object {
        fun handleException(throwable: Throwable): ApiException {
            return if (throwable is HttpException) {
                // The constructor already sets msg to the response reason phrase, so the when
                // below only overrides it for the listed statuses.
                val exception = ApiException(throwable.code(), throwable.message(), throwable)
                when (exception.code) {
                    Error.UNAUTHORIZED -> exception.msg("未授权的请求")
                    Error.FORBIDDEN -> exception.msg("禁止访问")
                    Error.NOT_FOUND -> exception.msg("服务器地址未找到")
                    Error.REQUEST_TIMEOUT -> exception.msg("请求超时")
                    Error.GATEWAY_TIMEOUT -> exception.msg("网关响应超时")
                    Error.INTERNAL_SERVER_ERROR -> {
                        exception.msg("服务器出错")
                    }
                    Error.BAD_GATEWAY -> exception.msg("无效的请求")
                    Error.SERVICE_UNAVAILABLE -> exception.msg("服务器不可用")
                    Error.ACCESS_DENIED -> exception.msg("网络错误")
                    Error.HANDEL_ERROR -> exception.msg("接口处理失败")
                    Error.FORMAT_ERROR -> exception.msg("格式错误")
                    else -> {
                        // For other statuses msg is replaced only when the reason phrase is empty.
                        // The first fallback is the throwable's message, which Retrofit builds
                        // from the word HTTP plus the code and reason. Next comes the localized
                        // message, then a fixed unknown-error text. For example, a 418 with an
                        // empty reason phrase ends up with msg "HTTP 418 " including the trailing
                        // space.
                        if (TextUtils.isEmpty(exception.msg)) {
                            exception.msg( throwable.message!!)
                        }
                        if (TextUtils.isEmpty(exception.msg) && throwable.localizedMessage != null) {
                            exception.msg(throwable.localizedMessage)
                        }
                        if (TextUtils.isEmpty(exception.msg)) {
                            exception.msg("未知错误")
                        }
                    }
                }
                return exception
            } else if (throwable is JSONException || throwable is ParseException || throwable is JsonParseException || throwable is MalformedJsonException) {
                val exception = ApiException(Error.PARSE_ERROR, throwable.message, throwable)
                exception.msg("解析错误")
                return exception
            } else if (throwable is ConnectException) {
                val exception = ApiException(Error.NETWORK_ERROR, throwable.message, throwable)
                exception.msg("连接失败")
                return exception
            } else if (throwable is SSLHandshakeException) {
                val exception = ApiException(Error.SSL_ERROR, throwable.message, throwable)
                exception.msg("证书验证失败")
                return exception
            } else if (throwable is CertPathValidatorException) {
                val exception = ApiException(Error.SSL_NOT_FOUND, throwable.message, throwable)
                exception.msg("证书路径没找到")
                return exception
            } else if (throwable is SSLPeerUnverifiedException) {
                val exception = ApiException(Error.SSL_NOT_FOUND, throwable.message, throwable)
                exception.msg("无有效的SSL证书")
                return exception
            } else if (throwable is ConnectTimeoutException) {
                val exception = ApiException(Error.TIMEOUT_ERROR, throwable.message, throwable)
                exception.msg("连接超时")
                return exception
            } else if (throwable is SocketTimeoutException) {
                val exception = ApiException(Error.TIMEOUT_ERROR, throwable.message, throwable)
                exception.msg("连接超时")
                return exception
            } else if (throwable is ClassCastException) {
                val exception = ApiException(Error.FORMAT_ERROR, throwable.message, throwable)
                exception.msg("类型转换出错")
                return exception
            } else if (throwable is NullPointerException) {
                val exception = ApiException(Error.NULL, throwable.message, throwable)
                exception.msg("数据有空")
                return exception
            } else if (throwable is FormatException) {
                // Uses the literal code -200 instead of an Error constant.
                val exception = ApiException(-200, throwable.message, throwable)
                exception.msg("服务端返回数据格式异常")
                return exception
            } else if (throwable is UnknownHostException) {
                // Reuses the code that the HttpException branch matches as Error.NOT_FOUND, so the
                // code alone does not separate an unresolved host from that HTTP status.
                val exception = ApiException(Error.NOT_FOUND, throwable.message, throwable)
                exception.msg("服务器地址未找到,请检查网络或Url")
                return exception
            } else {
                val exception = ApiException(Error.UNKNOWN, throwable.message, throwable)
                exception.msg("未知异常")
                return exception
            }
        }
    }
}
