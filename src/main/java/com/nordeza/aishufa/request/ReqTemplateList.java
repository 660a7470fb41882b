/*
 * Fetches one page of a user's templates, optionally filtered by a search term. In the reply,
 * page_info holds the paging figures and form_info_list holds the templates on that page, each
 * with its counts and owner details.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

public class ReqTemplateList extends BaseRequest<ReqTemplateList.Params, ReqTemplateList.Data> {

    public static class Params extends BaseParams {
        public int user_id;//用户ID
        public int page;
        public int limit;
        public String form_name;//搜索词

        /**
         * page, limit and the search term form_name are stored as given; this code does no range
         * or empty check on them.
         */
        public Params(int user_id, int page, int limit, String form_name) {
            this.user_id = user_id;
            this.page = page;
            this.limit = limit;
            this.form_name = form_name;
        }
    }

    public static class Data extends BaseData {
        public PageBean page_info;
        public List<TemplateBean> form_info_list;
    }

    /**
     * Filled from the reply as it stands; nothing here works out page_count from count and limit.
     */
    public static class PageBean {
        public int count;
        public int page;
        public int limit;
        public int page_count;
    }

    /**
     * One template row. The three model counts and model_not_def come straight from the reply,
     * with no cross-check between them.
     */
    public static class TemplateBean {
        public int form_base_id;
        public String form_name;
        public String form_pdf_img_path;
        public String form_status;
        public int model_count;
        public int model_not_null_count;
        public int model_is_null_count;
        public String model_not_def;
        public int customers_id;
        public String customers_name;
        public String address;
        public String create_time;
    }

    public ReqTemplateList(Params params) {
        this(params, null, null);
    }

    public ReqTemplateList(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("formBase/queryUserModelEssayCountList", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }
}
