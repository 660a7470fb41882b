package com.nordeza.aishufa.request.core;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.hjq.http.EasyConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST of the params' fields to path on the server, client and handler set up by
 * EasyConfig. The reply is parsed into D with getType(), then passed through preProcessData.
 */
public abstract class BaseRequest<P extends BaseParams, D extends BaseData> {

    /**
     * Form body: url-encoded, or multipart when Params has a File field (the part is named as the
     * field).
     */
    public enum BodyType {
        FORM
    }

    private static final String TAG = "BaseRequest";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mPath;
    private final P mParams;
    private final BaseResponse<D> mResponse;
    private final Dialog mDialog;

    public BaseRequest(String path, BodyType bodyType, P params, BaseResponse<D> response, Dialog dialog) {
        mPath = path;
        mParams = params;
        mResponse = response;
        mDialog = dialog;
    }

    protected abstract TypeReference<D> getType();

    /**
     * Runs on the worker thread on the parsed reply; the returned data is what the caller gets.
     */
    protected D preProcessData(P params, D data) {
        return data;
    }

    /**
     * Shows the dialog, sends off the main thread, then on the main thread dismisses the dialog
     * and calls onResponse, or onResponseError when requestAsync() gave null.
     */
    public void request() {
        if (mDialog != null) {
            mDialog.show();
        }
        EXECUTOR.execute(() -> {
            D data = requestAsync();
            MAIN_HANDLER.post(() -> {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mResponse == null) {
                    return;
                }
                if (data != null) {
                    mResponse.onResponse(this, data);
                } else {
                    mResponse.onResponseError(this);
                }
            });
        });
    }

    /**
     * Sends on the calling thread and returns the processed reply, or null on a network or parse
     * failure.
     */
    public D requestAsync() {
        try {
            return preProcessData(mParams, call());
        } catch (Exception e) {
            Log.w(TAG, mPath, EasyConfig.getInstance().getHandler().requestFail(e));
            return null;
        }
    }

    /**
     * A network failure is retried EasyConfig's retry count times, after its retry time each.
     */
    @SuppressWarnings("unchecked")
    private D call() throws Exception {
        EasyConfig config = EasyConfig.getInstance();
        Request request = new Request.Builder()
                .url(HttpUrl.get(config.getServer().getHost()).resolve(mPath))
                .post(body())
                .build();
        for (int retry = 0; ; retry++) {
            try (Response response = config.getClient().newCall(request).execute()) {
                return (D) config.getHandler().requestSucceed(response, getType().getType());
            } catch (IOException e) {
                if (retry >= config.getRetryCount()) {
                    throw e;
                }
                Thread.sleep(config.getRetryTime());
            }
        }
    }

    private RequestBody body() throws IllegalAccessException {
        List<Field> fields = new ArrayList<>();
        boolean multipart = false;
        for (Field field : mParams.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
                multipart |= field.getType() == File.class;
            }
        }
        // Null fields are left out.
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Field field : fields) {
                Object value = field.get(mParams);
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFormDataPart(field.getName(), file.getName(),
                            RequestBody.create(MediaType.get("application/octet-stream"), file));
                } else if (value != null) {
                    builder.addFormDataPart(field.getName(), String.valueOf(value));
                }
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Field field : fields) {
            Object value = field.get(mParams);
            if (value != null) {
                builder.add(field.getName(), String.valueOf(value));
            }
        }
        return builder.build();
    }
}
