/*
 * Holds two parts of one reply, the video sources and the character data, each reached through a
 * chain of nested getters.
 */
package com.nordeza.aishufa.pojo;

import java.util.List;

/**
 * A word's stroke-order video (resource) and its pinyin, structure and stroke count (bishunData).
 */
public class VideoPlayBean {

    private ResourceBean resource;
    private BishunDataBean bishunData;

    public ResourceBean getResource() {
        return resource;
    }

    public BishunDataBean getBishunData() {
        return bishunData;
    }

    public static class ResourceBean {

        /**
         * The src of each entry is one play address. This type is separate from the same-named
         * class in CourseVideoBean.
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

    public static class BishunDataBean {

        /**
         * The details sit one level deeper, so the stroke count is
         * getBishunData().getData().getBihua().
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }
    }

    public static class DataBean {

        /**
         * pinyin is a list of strings; bihua is text and must be parsed before it can be used as a
         * number.
         */
        private List<String> pinyin;
        private String structure;
        private String bihua;

        public List<String> getPinyin() {
            return pinyin;
        }

        public String getStructure() {
            return structure;
        }

        public String getBihua() {
            return bihua;
        }
    }
}
