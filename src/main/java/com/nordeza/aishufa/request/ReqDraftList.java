/*
 * Fetches one page of a user's drafts from "formBase/queryFormHwrList" and deserializes the reply
 * into Data. Data holds a list of DraftBean rows plus a PageBean describing the paging. Params
 * choose the page by page number and limit, so callers move through the drafts by reissuing the
 * request with a new page value.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

/**
 * @Description 草稿列表描述
 */
public class ReqDraftList extends BaseRequest<ReqDraftList.Params, ReqDraftList.Data> {

    public ReqDraftList(Params params) {
        this(params, null, null);
    }

    public ReqDraftList(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formBase/queryFormHwrList", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    public static class Data extends BaseData {
        public List<DraftBean> form_def_list;
        public PageBean page_info;
    }

    /**
     * Each row describes one unit on a form page. The float corners (unit_x0, unit_y0) and
     * (unit_x1, unit_y1) bound it, and the int ids tie it to its form base, page and code page.
     */
    public static class DraftBean{
        public int form_def_id;
        public String unit_nick;
        public String create_time;
        public float unit_x0;
        public float unit_y0;
        public float unit_x1;
        public float unit_y1;
        public int form_base_page_id;
        public int form_base_id;
        public int code_page_id;
        public int isShow;
        public String form_pdf_img_path;
    }

    /**
     * Has the same four fields as ReqHomeworkList.PageBean but is a separate type, so the two are
     * not interchangeable.
     */
    public static class PageBean {
        public int page;
        public int limit;
        public int page_count;
        public int count;
    }

    public static class Params extends BaseParams {
        public int user_id;
        public int page;
        public int limit;

        /**
         * page and limit are stored unchanged; nothing here validates them.
         */
        public Params(int user_id, int page, int limit) {
            this.user_id = user_id;
            this.page = page;
            this.limit = limit;
        }
    }


}
