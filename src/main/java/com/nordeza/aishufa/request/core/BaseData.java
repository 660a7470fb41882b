package com.nordeza.aishufa.request.core;

/**
 * Fields every reply carries. return_code is "success" when the call succeeded; otherwise it
 * holds the server's error code (e.g. "1003") and return_msg the text to show.
 */
public class BaseData {
    public String return_code;
    public String return_msg;
}
