package com.nordeza.aishufa;

import static com.nordeza.aishufa.MainTestSupport.waitFor;

import android.os.Looper;

import com.nordeza.aishufa.request.ReqUserLogin;
import com.nordeza.aishufa.request.ReqUserRegister;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.requestNet.DesCallBack;


import java.util.concurrent.atomic.AtomicLong;

/** Waits of the core tests: the app's requests run on background threads and answer on the main one. */
final class CoreTestSupport {
    private static final AtomicLong PHONES = new AtomicLong(13900000000L + System.nanoTime() % 1000 * 100000);

    private CoreTestSupport() {
    }

    /** A phone number no test used before in this JVM. */
    static String freshPhone() {
        return String.valueOf(PHONES.incrementAndGet());
    }

    /** A new user of the writing service, registered and logged in as LoginActivity does. */
    static ReqUserLogin.UserBean newUser() {
        String phone = freshPhone();
        new ReqUserRegister(new ReqUserRegister.Params("n", phone, "p", "YOUR_AI_PASSWORD", "1"), null, null).requestAsync();
        return new ReqUserLogin(new ReqUserLogin.Params(phone, "YOUR_AI_PASSWORD", "1"), null, null).requestAsync().user_info;
    }

    /** Records what a request's callback got, and whether it ran on the main thread. */
    static final class Got<T> implements DesCallBack<T>, BaseResponse<T> {
        T value;
        Throwable error;
        boolean done, onMain;

        @Override
        public void success(T t) {
            record(t, null);
        }

        @Override
        public void failed(Throwable e) {
            record(null, e);
        }

        @Override
        public void onResponse(BaseRequest request, T data) {
            record(data, null);
        }

        @Override
        public void onResponseError(BaseRequest request) {
            record(null, new AssertionError("onResponseError"));
        }

        private void record(T value, Throwable error) {
            this.value = value;
            this.error = error;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        T await() {
            waitFor(() -> done);
            return value;
        }
    }
}
