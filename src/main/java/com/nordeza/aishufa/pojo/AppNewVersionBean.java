/*
 * Holds the reply of a version check: a flag saying whether an update exists, and that update's
 * details, read through getters only.
 */
package com.nordeza.aishufa.pojo;

import java.util.List;

/**
 * isUpdate 1 means updateData describes a newer version.
 */
public class AppNewVersionBean {

    private int isUpdate;
    private AndroidBean updateData;

    public int getIsUpdate() {
        return isUpdate;
    }

    public AndroidBean getUpdateData() {
        return updateData;
    }

    /**
     * isAll "1" applies the update to every version, otherwise only to forceVersions; isForce 1
     * makes it mandatory.
     */
    public static class AndroidBean {

        /**
         * Stored as text, so compare it with "1" as a string; isForce, by contrast, is an int.
         */
        private String isAll;
        /**
         * The version names that a non-global update applies to.
         */
        private List<String> forceVersions;
        private int isForce;
        private String versionName;
        /**
         * Size and update time are kept as plain text, ready to display, not as numbers.
         */
        private String packageSize;
        private String packageUpdatedTime;
        private String message;
        private String downloadUrl;

        public String getIsAll() {
            return isAll;
        }

        public List<String> getForceVersions() {
            return forceVersions;
        }

        public int getIsForce() {
            return isForce;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getPackageSize() {
            return packageSize;
        }

        public String getPackageUpdatedTime() {
            return packageUpdatedTime;
        }

        public String getMessage() {
            return message;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
