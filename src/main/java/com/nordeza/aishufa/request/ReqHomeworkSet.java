/*
 * Posts to "formComment/addFormHwrComment" for a user and a form definition. It sends a form body
 * and reads back only the BaseData fields.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqHomeworkSet extends BaseRequest<ReqHomeworkSet.Params, BaseData> {

    /**
     * Chains to the full constructor with a null listener and a null loading dialog.
     */
    public ReqHomeworkSet(Params params) {
        this(params, null, null);
    }

    public ReqHomeworkSet(Params params, BaseResponse<BaseData> listener, Dialog loadingDialog) {
        super("formComment/addFormHwrComment", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {};
    }

    public static class Params extends BaseParams {
        public int user_id;
        /**
         *  表定义ID 作业id
         */
        public int form_def_id;

        /**
         * Both ints are stored as given, and no check rejects zero or negative ids.
         */
        public Params(int user_id, int form_def_id) {
            this.user_id = user_id;
            this.form_def_id = form_def_id;
        }
    }


}
