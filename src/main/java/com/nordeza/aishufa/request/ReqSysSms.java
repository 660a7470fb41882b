/*
 * Asks the server to send an SMS of a given type to a phone number; the reply is read only as
 * BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqSysSms extends BaseRequest<ReqSysSms.Params, BaseData> {

    public static class Params extends BaseParams {
        public int type;//发送短信的类型
        public String user_phone;//手机号码

        /**
         * The constructor takes the number as phone but stores it in user_phone.
         */
        public Params(int type, String phone) {
            this.type = type;
            this.user_phone = phone;
        }
    }

    public ReqSysSms(Params params) {
        this(params, null, null);
    }

    public ReqSysSms(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("sms/sendSms", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
