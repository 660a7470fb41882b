/*
 * Loads a teacher's comment on a homework from "formComment/queryFormHwrCommentInfo" and reshapes
 * the parsed reply before it is passed on. Data reuses page and unit types from ReqPageInfo
 * alongside its own CommentInfo. After fastjson fills Data, preProcessData turns raw corner values
 * into RectF objects and coordinate JSON strings into nested lists. Consumers therefore read rect
 * and coordinate_list rather than the raw fields.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.Comparator;
import java.util.List;

/**
 * @Description 老师点评描述
 */
public class ReqHomeworkInfo extends BaseRequest<ReqHomeworkInfo.Params, ReqHomeworkInfo.Data> {

    public ReqHomeworkInfo(Params params) {
        this(params, null, null);
    }

    public ReqHomeworkInfo(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formComment/queryFormHwrCommentInfo", BodyType.FORM, params, listener, loadingDialog);
    }


    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }

    private Comparator<ReqPageInfo.RangeInfo> comparator = (a, b) ->
            (int) (100 * a.unit_x0) + (((int) (100 * a.unit_y0)) << 4)
                    - ((int) (100 * b.unit_x0) + ((int) (100 * b.unit_y0) << 4));

    @Override
    protected Data preProcessData(Params param, Data data) {
        if (data != null && "success".equals(data.return_code)) {
            ReqPageInfo.UnitInfo bean = data.form_def_info;
            bean.rect = new RectF(bean.unit_x0, bean.unit_y0, bean.unit_x1, bean.unit_y1);
            for (ReqPageInfo.RangeInfo range : bean.form_range_list) {
                range.rect = new RectF(range.unit_x0, range.unit_y0, range.unit_x1, range.unit_y1);
                // An empty or null coordinate becomes "[]", so parsing yields an empty list rather
                // than null.
                if (TextUtils.isEmpty(range.coordinate)) range.coordinate = "[]";
                // Each inner list is one group of string values. For example, [["1","2"]] parses
                // to one list holding "1" and "2".
                range.coordinate_list = JSON.parseObject(range.coordinate,
                        new TypeReference<List<List<String>>>() {
                        });
                // Clearing the raw string after parsing leaves coordinate_list as the only copy,
                // so later code cannot read the text from coordinate.
                range.coordinate = null;
            }
        }
        return data;
    }


    public static class Data extends BaseData {
        public ReqPageInfo.PageInfo form_page_info;
        public CommentInfo form_comment_info;
        public ReqPageInfo.UnitInfo form_def_info;
    }

    public static class CommentInfo {
        public int comment_id;
        public String create_time;
        public String user_name;
        public String user_phone;
        public int comment_fraction;
        public String comment_content;
        public String comment_audio;
        public int comment_audio_second;
        public String photo_url;
        public int score_fraction;
        public String teacher_user_name;
        public String teacher_user_phone;
        public String teacher_photo_url;
        public String status;

    }

    public static class Params extends BaseParams {
        public int user_id;
        public int comment_id;

        /**
         * comment_id picks which comment to load for user_id.
         */
        public Params(int user_id, int comment_id) {
            this.user_id = user_id;
            this.comment_id = comment_id;
        }
    }


}
