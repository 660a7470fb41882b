/*
 * Defines the form-body request to formBase/getPageType. Its params carry form_sonp and user_id,
 * and its reply adds the int bookType to BaseData, which reads 0 when the key is absent.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqPageType extends BaseRequest<ReqPageType.Params, ReqPageType.Data> {

    public ReqPageType(Params params) {
        this(params, null, null);
    }

    public ReqPageType(Params params, BaseResponse<Data> response, Dialog dialog) {
        super("formBase/getPageType", BodyType.FORM, params, response, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    public static class Params extends BaseParams {

        public String form_sonp;
        public int user_id;

        /**
         * form_sonp comes first and is taken as a finished string; unlike ReqPageInfo.Params,
         * nothing here builds it.
         */
        public Params(String form_sonp,int user_id) {
            this.form_sonp = form_sonp;
            this.user_id = user_id;
        }
    }

    public static class Data extends BaseData {

        public int bookType;

        public int getBookType() {
            return bookType;
        }

        public void setBookType(int bookType) {
            this.bookType = bookType;
        }
    }
}
