/*
 * Resets a password using an SMS code. The phone number, the code received and the new password go
 * to the SMS password-edit endpoint, and the reply is BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.Algorithm;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqUserForget extends BaseRequest<ReqUserForget.Params, BaseData> {

    public static class Params extends BaseParams {
        public String user_phone;//手机号码
        public String sms_code;//短信验证码
        public String password;//重置密码

        public Params(String phone, String verifyCode, String password) {
            this.user_phone = phone;
            this.sms_code = verifyCode;
            // The password field holds the result of Algorithm.DesEncrypt with a constant key, not
            // the plain text. Callers must pass the raw password, because an already transformed
            // one would be transformed a second time.
            this.password = Algorithm.DesEncrypt(password, "YOUR_KEY");
        }
    }

    public ReqUserForget(Params params) {
        this(params, null, null);
    }

    public ReqUserForget(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("user/smsEditUserPassword", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
