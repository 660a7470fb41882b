/*
 * Calls "formBase/queryFormPageInfo" for a course section and a user, sending a form body. Its
 * Data adds no fields to BaseData, so after parsing callers get only the base reply fields.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqFormPageInfo extends BaseRequest<ReqFormPageInfo.Params, ReqFormPageInfo.Data> {

    public ReqFormPageInfo(Params params) {
        this(params, null, null);
    }

    public ReqFormPageInfo(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formBase/queryFormPageInfo", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    /**
     * With no fields declared, fastjson drops any other key in the reply by default. Adding a
     * public field here is what makes such a key readable.
     */
    public static class Data extends BaseData {
    }

    public static class Params extends BaseParams {
        public String courseID;
        public String sectionID;
        public int user_id;

        /**
         * courseID and sectionID are strings, while user_id is an int; each is stored as given,
         * and a null string is accepted.
         */
        public Params(String courseID, String sectionID, int user_id) {
            this.courseID = courseID;
            this.sectionID = sectionID;
            this.user_id = user_id;
        }
    }


}
