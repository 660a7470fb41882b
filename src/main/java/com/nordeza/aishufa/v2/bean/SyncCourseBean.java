package com.nordeza.aishufa.v2.bean;

import java.util.List;

/**
 * The textbooks of one theme.
 */
public class SyncCourseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * alias is shown instead of name unless it is empty.
     */
    public static class DataBean {

        private String id;
        private String name;
        private String alias;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }
    }
}
