/*
 * Changes a user's mobile number by sending the new number and the user ID to the update-mobile
 * endpoint; Data adds nothing to BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqUpdateMobile extends BaseRequest<ReqUpdateMobile.Params, ReqUpdateMobile.Data> {

    public static class Params extends BaseParams {
        public int user_id;
        /**
         * Package-private, unlike the public user_id, so code outside this package can set it only
         * through the constructor.
         */
        String mobile;

        /**
         * The arguments run mobile first, then user_id, which is the reverse of the ID-first order
         * used by the other constructors here.
         */
        public Params(String mobile, int user_id) {
            this.mobile = mobile;
            this.user_id = user_id;
        }
    }

    /**
     * An empty subclass that serves as the typed result, so callbacks receive
     * ReqUpdateMobile.Data.
     */
    public static class Data extends BaseData {
    }

    public ReqUpdateMobile(Params params) {
        this(params, null, null);
    }

    public ReqUpdateMobile(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("user/updateMobile", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }

}
