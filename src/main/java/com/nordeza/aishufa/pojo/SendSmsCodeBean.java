/*
 * Public fields only: result.msg carries the reply's message text.
 */
package com.nordeza.aishufa.pojo;

public class SendSmsCodeBean {

    public ResultBean result;

    public static class ResultBean {
        public String msg;
    }
}
