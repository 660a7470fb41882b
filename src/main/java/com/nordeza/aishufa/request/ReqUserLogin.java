/*
 * Sends user name, service password and device id as form fields to user/login and parses the
 * reply into Data, whose user_info holds the account. Any of the three strings left null is
 * dropped from the form rather than sent empty. The given dialog stays shown until the reply or
 * the failure reaches the callback on the main thread.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

/**
 * Login to the handwriting service. return_code "1003" means the account does not exist yet.
 */
public class ReqUserLogin extends BaseRequest<ReqUserLogin.Params, ReqUserLogin.Data> {

    public static class Params extends BaseParams {
        public String user_name;//用户名
        public String ai_pass;//服务密码
        public String device_id;//设备号

        public Params(String user_name, String ai_pass, String device_id) {
            this.user_name = user_name;
            this.ai_pass = ai_pass;
            this.device_id = device_id;
        }
    }

    public static class Data extends BaseData {
        /**
         * Filled by fastjson from the reply's user_info object, matching UserBean's public fields
         * by name; fields missing from the reply keep their defaults, 0 or null.
         */
        public UserBean user_info;
    }

    /**
     * The logged-in user, kept by App as fastjson text.
     */
    public static class UserBean {
        public int user_id;
        public String user_name;
        public String user_phone;
        public String photo_url;
        public String token;
        public int teacher_id;//0 when no teacher is set
        public String teacher_name;
        public String teacher_phone;
    }

    public ReqUserLogin(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("user/login", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }
}
