/*
 * Holds a login reply: a status code plus a token, a code and a user id, all stored as text.
 * Compare code with "200" as a string.
 */
package com.nordeza.aishufa.pojo;

/**
 * Account login result. code "200" means the tokens are valid.
 */
public class LoginInfoBean {

    private String code;
    private String auth_token;
    private String auth_code;
    private String user_id;

    public String getCode() {
        return code;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public String getUser_id() {
        return user_id;
    }
}
