/*
 * Wraps one user profile: id, logo, mobile number and two names, all strings read through getters,
 * with no setters.
 */
package com.nordeza.aishufa.pojo;

public class UserDataBean {

    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {

        /**
         * The id is text here, like user_id in LoginInfoBean.
         */
        private String id;
        private String logo;
        private String mobile;
        private String nick_name;
        private String real_name;

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getReal_name() {
            return real_name;
        }
    }
}
