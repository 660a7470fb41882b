package com.nordeza.aishufa.requestNet;

/**
 * Result of a MainVM call, delivered on the main thread.
 */
public interface DesCallBack<T> {

    void success(T t);

    /**
     * The request failed; for server and network errors this is an ApiException with a message
     * to show.
     */
    void failed(Throwable e);
}
