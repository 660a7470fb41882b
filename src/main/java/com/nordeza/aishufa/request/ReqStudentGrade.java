/*
 * Submits a student's score for a comment record. It sends the user ID, comment ID and score as
 * form fields to the user-comment endpoint, and the reply is read only as BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqStudentGrade extends BaseRequest<ReqStudentGrade.Params, BaseData> {

    public static class Params extends BaseParams {
        public int user_id;
        public int comment_id;//批阅的ID
        public int score_fraction;//分数

        /**
         * score_fraction is stored exactly as given; no range is applied to it here.
         */
        public Params(int user_id, int comment_id, int score_fraction) {
            this.user_id = user_id;
            this.comment_id = comment_id;
            this.score_fraction = score_fraction;
        }
    }

    public ReqStudentGrade(Params params) {
        this(params, null, null);
    }

    public ReqStudentGrade(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("formComment/userComment", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }
}
