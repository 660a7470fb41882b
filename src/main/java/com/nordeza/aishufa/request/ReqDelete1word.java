/*
 * Asks "formBase/delete1word1exerciseRecord" to delete the record for one character, identified by
 * wordid, for the given user_id. It sends a form body and expects only the shared BaseData reply
 * fields.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

/**
 * @Description 删除1个汉字 列表描述
 */
public class ReqDelete1word extends BaseRequest<ReqDelete1word.Params, BaseData> {

    /**
     * Chains to the full constructor with a null listener and a null loading dialog.
     */
    public ReqDelete1word(Params params) {
        this(params, null, null);
    }

    public ReqDelete1word(Params params, BaseResponse<BaseData> listener, Dialog loadingDialog) {
        super("formBase/delete1word1exerciseRecord", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {};
    }

    public static class Params extends BaseParams {
        public int user_id;
        public int wordid;

        /**
         * Both ids are plain ints with no range check here, so a zero or negative value is sent as
         * given.
         */
        public Params(int user_id, int wordid) {
            this.user_id = user_id;
            this.wordid = wordid;
        }
    }


}
