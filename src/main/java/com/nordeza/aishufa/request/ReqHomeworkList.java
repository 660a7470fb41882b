/*
 * Requests one page of a user's commented homework from "formComment/queryFormHwrCommentList",
 * filtered by type and status. The reply is parsed into Data, with a list of HomeworkBean rows and
 * a PageBean for paging. Each row flattens the form geometry, the unit corners, the image path and
 * the teacher's comment into one object.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 作业列表描述
 */
public class ReqHomeworkList extends BaseRequest<ReqHomeworkList.Params, ReqHomeworkList.Data> {

    public ReqHomeworkList(Params params) {
        this(params, null, null);
    }

    public ReqHomeworkList(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formComment/queryFormHwrCommentList", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    /**
     * Implements Serializable so a row can travel whole through Java serialization, for example as
     * an Android Intent extra. Any field type added here must be serializable too, or writing the
     * row fails.
     */
    public static class HomeworkBean implements Serializable{
        public int form_base_id;
        public int form_def_id;
        public int form_width;
        public int form_height;
        public int page_width;
        public int page_height;
        public int form_base_page_id;
        public String form_name;
        /**
         * Corners are declared in x0, x1, y0, y1 order, unlike DraftBean's x0, y0, x1, y1.
         * fastjson matches fields by name, so the order only matters to someone reading the code.
         */
        public float unit_x0;
        public float unit_x1;
        public float unit_y0;
        public float unit_y1;
        public String form_pdf_img_path;
        public String unit_nick;
        public int comment_id;
        public int score_fraction;
        public String comment_content;
        public String comment_audio;
        public String create_time;
        public String user_name;
        public int comment_audio_second;
        public String user_phone;
        public String teacher_photo_url;
        public String photo_url;
        public String teacher_user_name;
        public String teacher_user_phone;
        public String status;
    }

    public static class Data extends BaseData {

        public List<HomeworkBean> form_comment_list;

        public PageBean page_info;
    }

    public static class PageBean {
        public int page;
        public int limit;
        public int page_count;
        public int count;
    }

    public static class Params extends BaseParams {
        public int user_id;
        public int type;
        public String status;
        public int page;
        public int limit;

        /**
         * status is a string and may be null; type, page and limit are stored without any check.
         */
        public Params(int user_id, int type, String status, int page, int limit) {
            this.user_id = user_id;
            this.type = type;
            this.status = status;
            this.page = page;
            this.limit = limit;
        }
    }


}
