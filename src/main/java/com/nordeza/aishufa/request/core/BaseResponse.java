package com.nordeza.aishufa.request.core;

/**
 * Result of BaseRequest.request(), delivered on the main thread.
 */
public interface BaseResponse<D> {

    /**
     * The reply was received and parsed; data.return_code tells whether the call succeeded.
     */
    void onResponse(BaseRequest request, D data);

    /**
     * The request failed on the network or its reply could not be parsed.
     */
    void onResponseError(BaseRequest request);
}
