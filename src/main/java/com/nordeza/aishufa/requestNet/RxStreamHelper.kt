/*
 * Provides the two transformers that MainVM applies to every request. Both run the request on
 * Schedulers.io(), pass upstream errors through CustomException.handleException and deliver
 * results on the Android main thread. io_Main also checks the BaseJson status, posts a logout
 * event for 503 and emits only data. io_MainV2 passes values through untouched.
 */
package com.nordeza.aishufa.requestNet

import com.nordeza.aishufa.pojo.BaseJson
import com.nordeza.aishufa.utils.Events

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class RxStreamHelper {
    /**
     * Unwraps BaseJson<T> into T, so callers receive only data. The order matters:
     * onErrorResumeNext sits above flatMap, so an ApiException or null-data error raised in
     * flatMap reaches the subscriber without going through handleException.
     */
    fun <T : Any?> io_Main(): ObservableTransformer<BaseJson<T>, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(Function { throwable ->
                    Observable.error<BaseJson<T>>(
                        CustomException.handleException(
                            throwable
                        )
                    )
                })
                .flatMap(Function { tBaseModel ->
                    if (tBaseModel.status==503 ){
                        // A 503 first posts UserLogout on EventBus. Because 503 is not a success
                        // status, the stream then still fails with ApiException unless code is 2.
                        EventBus.getDefault().post(Events.UserLogout())
                    }
                    // Success means status 200 or 401, or code 2. For example, status 401 with
                    // data reaches the callback as success, while status 500 becomes
                    // ApiException(500, msg). A null data or msg throws inside flatMap, and RxJava
                    // delivers that as onError.
                    if (tBaseModel.status == 200 || tBaseModel.status == 401 ||tBaseModel.code == 2) {
                        return@Function Observable.just<T>(tBaseModel.data!!)
                    } else {
                        return@Function Observable.error<T>(
                            ApiException(
                                tBaseModel.status,
                                tBaseModel.msg!!
                            )
                        )
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Keeps the value type unchanged and inspects nothing. The flatMap with just re-emits each
     * value as it is, so only scheduling and upstream error mapping apply.
     */
    fun <T : Any?> io_MainV2(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(io.reactivex.functions.Function<Throwable, ObservableSource<out T>> { throwable ->
                    Observable.error(
                        CustomException.handleException(
                            throwable
                        )
                    )
                })
                .flatMap { tBaseModel -> Observable.just(tBaseModel) }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
