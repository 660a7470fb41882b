/*
 * Defines the form-body request to formBase/deleteFormHwr. Its result is plain BaseData with no
 * extra fields, and its params name a user and one form_def_id.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqStrokeClear extends BaseRequest<ReqStrokeClear.Params, BaseData> {

    public ReqStrokeClear(Params params) {
        this(params, null, null);
    }

    public ReqStrokeClear(Params params, BaseResponse<BaseData> response, Dialog dialog) {
        super("formBase/deleteFormHwr", BodyType.FORM, params, response, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {};
    }

    public static class Params extends BaseParams {

        public int user_id;
        public int form_def_id;

        /**
         * Both arguments are ints, user first; swapping them compiles but sends the ids in the
         * wrong fields.
         */
        public Params(int user_id, int form_def_id) {
            this.user_id = user_id;
            this.form_def_id = form_def_id;
        }
    }
}
