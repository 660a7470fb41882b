/*
 * Holds the application identifier string as a shared constant.
 */
package com.nordeza.aishufa;

public class Constant {
    public static final String APPID = "aipencil-andoird";
}
