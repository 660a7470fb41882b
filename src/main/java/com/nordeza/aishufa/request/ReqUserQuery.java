/*
 * Posts the caller's user_id and the phone number to user/queryUser and parses the reply into
 * Data, whose UserInfo carries only id, name and phone. A null phone is left out of the form,
 * while user_id, an int, is always sent.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

/**
 * Looks a user up by phone number; user_info is null when none matches.
 */
public class ReqUserQuery extends BaseRequest<ReqUserQuery.Params, ReqUserQuery.Data> {

    public static class Params extends BaseParams {
        public int user_id;//用户ID
        public String user_phone;//要查询的手机号码

        public Params(int user_id, String phone) {
            this.user_id = user_id;
            this.user_phone = phone;
        }
    }

    public static class Data extends BaseData {
        public UserInfo user_info;
    }

    public static class UserInfo {
        public int user_id;
        public String user_name;
        public String user_phone;
    }

    public ReqUserQuery(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("user/queryUser", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        // The generic type kept by this anonymous subclass is what lets fastjson build Data with
        // its nested UserInfo.
        return new TypeReference<Data>() {
        };
    }
}
