/*
 * Checks a pen's MAC address for a user against "penMac/penMacVerification". It sends a form body
 * and reads back only the BaseData fields.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqMacCheck extends BaseRequest<ReqMacCheck.Params, BaseData> {

    /**
     * Chains to the full constructor with a null listener and a null loading dialog.
     */
    public ReqMacCheck(Params params) {
        this(params, null, null);
    }

    public ReqMacCheck(Params params, BaseResponse<BaseData> listener, Dialog loadingDialog) {
        super("penMac/penMacVerification", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {};
    }

    public static class Params extends BaseParams {

        public int user_id;
        public String pen_mac;

        /**
         * pen_mac is stored exactly as passed, with no change to format or case, so callers must
         * supply it in the form the endpoint expects.
         */
        public Params(int user_id, String pen_mac) {
            this.user_id = user_id;
            this.pen_mac = pen_mac;
        }
    }
}
