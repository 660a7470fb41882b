/*
 * Holds one section's play reply: a status code, a message and a list of play sources.
 */
package com.nordeza.aishufa.pojo;

import java.util.List;

/**
 * Play addresses of one section. code "200" means resource holds them; otherwise msg says why.
 */
public class CourseVideoBean {

    /**
     * A string, so test it with "200".equals(code).
     */
    private String code;
    private String msg;
    private ResourceBean resource;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResourceBean getResource() {
        return resource;
    }

    public static class ResourceBean {

        /**
         * The src of each entry is one play address.
         */
        private List<QiniuVideoBean> qiniuVideo;

        public List<QiniuVideoBean> getQiniuVideo() {
            return qiniuVideo;
        }
    }

    public static class QiniuVideoBean {

        private String src;

        public String getSrc() {
            return src;
        }
    }
}
