/*
 * Links a template to a user. It sends the user ID and a form_range_id, which the field's own
 * comment ties to the template ID returned by the query endpoint. The reply is read only as
 * BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqTemplateSet extends BaseRequest<ReqTemplateSet.Params, BaseData> {

    public static class Params extends BaseParams {
        public int user_id;//用户ID
        public int form_range_id;//（查询接口返回的模板id）

        /**
         * Any int is accepted as form_range_id; nothing here checks that it came from a listing.
         */
        public Params(int user_id, int form_range_id) {
            this.user_id = user_id;
            this.form_range_id = form_range_id;
        }
    }

    public ReqTemplateSet(Params params) {
        this(params, null, null);
    }

    public ReqTemplateSet(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("formBase/addFormModelEssay", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
