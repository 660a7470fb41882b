/*
 * Registers an account by posting the five Params strings, user_name through device_id, to
 * user/register as form fields under their field names. The reply is only a BaseData, so success
 * shows in return_code and any error text in return_msg.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqUserRegister extends BaseRequest<ReqUserRegister.Params, BaseData> {

    public static class Params extends BaseParams {
        public String user_name;//昵称
        public String user_pub;//登录名
        public String user_priv;//私有密码
        public String ai_pass;//服务密码
        public String device_id;//设备号

        /**
         * Values are stored as given, unlike ReqUserPwd's, which encrypts; a null argument drops
         * that field from the form instead of sending an empty one.
         */
        public Params(String user_name, String user_pub, String user_priv, String ai_pass, String device_id) {
            this.user_name = user_name;
            this.user_pub = user_pub;
            this.user_priv = user_priv;
            this.ai_pass = ai_pass;
            this.device_id = device_id;
        }
    }

    public ReqUserRegister(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("user/register", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
