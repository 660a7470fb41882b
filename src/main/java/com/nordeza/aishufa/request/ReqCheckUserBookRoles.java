/*
 * Sends a form-body request to "formBase/checkUserBookRoles" and reads back only the shared
 * BaseData fields. Callers build Params and pass them to a constructor, with an optional listener
 * and loading dialog, and the constructor hands everything to BaseRequest.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

/**
 * @Description 判断是否是公校用户以及试用用户描述
 */
public class ReqCheckUserBookRoles extends BaseRequest<ReqCheckUserBookRoles.Params, BaseData> {

    /**
     * Chains to the full constructor with a null listener and a null loading dialog.
     */
    public ReqCheckUserBookRoles(Params params) {
        this(params, null, null);
    }

    public ReqCheckUserBookRoles(Params params, BaseResponse<BaseData> listener, Dialog loadingDialog) {
        super("formBase/checkUserBookRoles", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        // The anonymous subclass keeps the generic argument at runtime, so fastjson can
        // deserialize the reply as BaseData.
        return new TypeReference<BaseData>() {};
    }

    public static class Params extends BaseParams {
        public String user_id;
        public String nordeza_uid;
        public String form_sonp,pen_mac;

        /**
         * Arguments arrive in the order form_sonp, mac, user_id, nordeza_uid, which differs from
         * the field order. The second argument is stored in pen_mac, so swapping the first two
         * strings at a call site stores each one in the other's field.
         */
        public Params(String form_sonp, String mac,String user_id, String nordeza_uid) {
            this.form_sonp = form_sonp;
            this.pen_mac = mac;
            this.user_id = user_id;
            this.nordeza_uid = nordeza_uid;

        }
    }


}
