package com.nordeza.aishufa.requestNet.download;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.hjq.http.config.IRequestHandler;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Turns a reply of the backend into the request's data with fastjson.
 */
public class RequestHandler implements IRequestHandler {

    public RequestHandler(Application application) {
    }

    /**
     * An HTTP status other than 2xx is a failure; otherwise the body is parsed into type (null
     * for an empty body).
     */
    @Override
    public Object requestSucceed(Response response, Type type) throws Exception {
        if (!response.isSuccessful()) {
            throw new IllegalStateException("HTTP " + response.code() + " " + response.message());
        }
        return JSON.parseObject(response.body().string(), type);
    }

    @Override
    public Exception requestFail(Exception e) {
        return e;
    }
}
