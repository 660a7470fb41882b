/*
 * Changes a user's password by posting user_id, old_password and password as form fields to
 * user/editPassword; the reply carries only return_code and return_msg, so success shows in
 * return_code alone.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.Algorithm;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqUserPwd extends BaseRequest<ReqUserPwd.Params, BaseData> {

    /**
     * Both passwords are sent encrypted the way ReqUserForget sends the new one.
     */
    public static class Params extends BaseParams {
        public int user_id;//用户ID
        public String old_password;//原密码
        public String password;//新密码

        /**
         * Encryption happens here, so both fields hold Base64 DES ciphertext, not the typed text;
         * a null password makes DesEncrypt fail when it reads the text's bytes, before any request
         * is built.
         */
        public Params(int user_id, String oldPwd, String newPwd) {
            this.user_id = user_id;
            this.old_password = Algorithm.DesEncrypt(oldPwd, "YOUR_KEY");
            this.password = Algorithm.DesEncrypt(newPwd, "YOUR_KEY");
        }
    }

    public ReqUserPwd(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("user/editPassword", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
