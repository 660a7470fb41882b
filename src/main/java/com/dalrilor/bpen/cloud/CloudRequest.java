/*
 * Posts a JSON body to the firmware endpoint asynchronously and turns the outcome into exactly one
 * CloudCallback call. On success the callback gets the parsed reply object; otherwise it gets an
 * error object holding either the HTTP status or the exception message.
 */
package com.dalrilor.bpen.cloud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The pen's firmware cloud: POST {base}cloud/firmware with the pen's JSON; the reply is JSON
 * {"code": "200", "response": "{\"newstFirmware\": ..., \"fileurl\": ...}"}. The base is the
 * app's backend, from the system property aishufa.server.
 */
public class CloudRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by all requests, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void send(JsonObject body, CloudCallback callback) {
        // Without the system property the base falls back to a local address; the base must end
        // with a slash, since the path is appended directly.
        Request request = new Request.Builder()
                .url(System.getProperty("aishufa.server", "http://127.0.0.1:8765/") + "cloud/firmware")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonObject error = new JsonObject();
                error.addProperty("msg", e.getMessage());
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Wrapping the response closes it after the callback returns, on both paths.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", r.code());
                        callback.onFailure(error);
                        return;
                    }
                    callback.onSuccess(JsonParser.parseString(r.body().string()).getAsJsonObject());
                }
            }
        });
    }
}
