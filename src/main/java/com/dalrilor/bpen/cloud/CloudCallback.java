package com.dalrilor.bpen.cloud;

import com.google.gson.JsonObject;

/**
 * Answer of CloudRequest.send, on a network thread.
 */
public interface CloudCallback {
    void onSuccess(JsonObject response);

    /**
     * The reply of a refused request ({"code": HTTP status}), or {"msg": error} when none came.
     */
    void onFailure(JsonObject error);
}
