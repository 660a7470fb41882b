package com.nordeza.aishufa.pojo;

/**
 * Upload token for the image storage.
 */
public class QiniuBean {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
