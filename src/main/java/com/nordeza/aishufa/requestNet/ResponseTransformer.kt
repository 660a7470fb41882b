/*
 * Holds two RxJava Function classes for reshaping API streams. One turns a BaseJson envelope into
 * its data or an ApiException, and the other maps any upstream Throwable through
 * CustomException.handleException.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.pojo.BaseJson

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class ResponseTransformer {
    class ResponseFunction<T> : Function<BaseJson<T>, ObservableSource<out T>> {
        /**
         * Status 200 or 2 emits data; anything else becomes ApiException(status, msg). Unlike
         * io_Main, the 2 is checked against status, not code.
         */
        override fun apply(t: BaseJson<T>): ObservableSource<out T> {
            val status = t.status
            val msg = t.msg
            val data = t.data
            if (status == 200 || status == 2) {
                return Observable.just<T>(data!!)
            } else {
                return Observable.error(ApiException(status, msg!!))
            }
        }
    }

    class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<BaseJson<out T>>> {
        /**
         * Maps every failure to an error stream holding whatever CustomException produces for it.
         */
        override fun apply(e: Throwable): ObservableSource<BaseJson<out T>> {
            return Observable.error(CustomException.handleException(e))
        }
    }
}
