package com.nordeza.aishufa.requestNet;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each item of a MainVM stream to success and its error to failed.
 */
public class Destiny<T> implements Observer<T> {

    private final DesCallBack<T> callBack;

    public Destiny(DesCallBack<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        callBack.success(t);
    }

    @Override
    public void onError(Throwable e) {
        callBack.failed(e);
    }

    @Override
    public void onComplete() {
    }
}
