/*
 * Sends the same category, user and frame IDs as ReqStrokeScore1, but to a different scoring
 * endpoint, and binds the reply to a list of frame results. There is no preProcessData override
 * here, so the coordinate strings in each RangeInfo stay strings and the *_list fields are not
 * filled by this class.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

public class ReqStrokeScore2 extends BaseRequest<ReqStrokeScore2.Params, ReqStrokeScore2.Data> {

    /**
     * Offers only the three-ID form; there is no wordid or hwrid variant.
     */
    public static class Params extends BaseParams {
        public int level;//类别
        public int user_id;//用户ID
        public int form_range_id;//规定框ID

        public Params(int level, int user_id, int form_range_id) {
            this.level = level;
            this.user_id = user_id;
            this.form_range_id = form_range_id;
        }
    }

    public static class Data extends BaseData {
        public List<RangeInfo> form_range_info_list;
    }

    public static class RangeInfo {
        public int form_range_id;//规定框自考试ID
        public int level;//类别
        public int count_fraction;//累计分数,当前已得分数
        public int min_fraction;//当前最低分数,
        public int min_fraction_number;//最低分次数
        public String error_info;//返回的错误提示
        public String coordinate;//用户笔画顺序
        public List<List<String>> coordinate_list;
        public String model_coordinate;//原始笔画顺序
        public List<List<String>> model_coordinate_list;
    }

    public ReqStrokeScore2(Params params) {
        this(params, null, null);
    }

    public ReqStrokeScore2(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("formBase/autoScore2", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    /**
     * The anonymous subclass keeps the generic Data type visible to fastjson at runtime.
     */
    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }
}
