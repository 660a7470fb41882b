package com.nordeza.aishufa.pojo;

/**
 * Envelope of every ApiService reply: status (200 on success) or code, msg, and the payload.
 */
public class BaseJson<T> {

    private int status;
    private int code;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
