/*
 * Builds the request that scores a user's handwritten strokes and reshapes the reply. A Params
 * object carries the category, user and frame IDs, and optionally a word ID and an hwrid. The
 * constructor hands Params, the endpoint path and the FORM body type to BaseRequest. The reply is
 * bound to Data through the TypeReference from getType. preProcessData then turns the JSON
 * coordinate strings of form_range_info into nested string lists, so callers read those lists, and
 * the raw model_coordinate is cleared.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

public class ReqStrokeScore1 extends BaseRequest<ReqStrokeScore1.Params, ReqStrokeScore1.Data> {

    /**
     * Three overloaded constructors fill more fields in turn; when wordid or hwrid is left out, it
     * keeps Java's default 0.
     */
    public static class Params extends BaseParams {
        public int level;//类别
        public int user_id;//用户ID
        public int form_range_id;//规定框ID

        public int wordid;//单个汉字识别
        public int hwrid;

        public Params(int level, int user_id, int form_range_id) {
            this.level = level;
            this.user_id = user_id;
            this.form_range_id = form_range_id;
        }

        public Params(int level, int user_id, int form_range_id, int wordid) {
            this.level = level;
            this.user_id = user_id;
            this.form_range_id = form_range_id;
            this.wordid = wordid;
        }

        public Params(int level, int user_id, int form_range_id, int wordid, int hwrid) {
            this.level = level;
            this.user_id = user_id;
            this.form_range_id = form_range_id;
            this.wordid = wordid;
            this.hwrid = hwrid;
        }
    }

    public static class Data extends BaseData {
        /**
         * The single-frame result, and the only part of Data that preProcessData reshapes.
         */
        public RangeInfo form_range_info;

        /**
         * This list is left exactly as bound, so its coordinate strings are never turned into
         * lists by this class.
         */
        public List<RangeInfo> form_range_info_list;

        /**
         * The private fields below have no public field access, so fastjson fills them through
         * their public setters when it binds the reply. A setter whose name no longer matches its
         * JSON key leaves that field at its default.
         */
        private String base_coordinate;//	规定笔顺
        private int hwrID;//	单汉字ID
        private BsMsgBean bs_msg;
        private BhMsgBean bh_msg;
        private ZxMsgBean zx_msg;
        private ZmMsgBean zm_msg;
        private int star;

        public String getBase_coordinate() {
            return base_coordinate;
        }

        public void setBase_coordinate(String base_coordinate) {
            this.base_coordinate = base_coordinate;
        }

        public int getHwrID() {
            return hwrID;
        }

        public void setHwrID(int hwrID) {
            this.hwrID = hwrID;
        }

        public BsMsgBean getBs_msg() {
            return bs_msg;
        }

        public void setBs_msg(BsMsgBean bs_msg) {
            this.bs_msg = bs_msg;
        }

        public BhMsgBean getBh_msg() {
            return bh_msg;
        }

        public void setBh_msg(BhMsgBean bh_msg) {
            this.bh_msg = bh_msg;
        }

        public ZxMsgBean getZx_msg() {
            return zx_msg;
        }

        public void setZx_msg(ZxMsgBean zx_msg) {
            this.zx_msg = zx_msg;
        }

        public ZmMsgBean getZm_msg() {
            return zm_msg;
        }

        public void setZm_msg(ZmMsgBean zm_msg) {
            this.zm_msg = zm_msg;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        /**
         * The four message beans have the same shape, a status string and a message string, and
         * differ only in the JSON key each one binds to.
         */
        public static class BsMsgBean {
            private String status;
            private String message;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }

        public static class BhMsgBean {
            private String status;
            private String message;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }

        public static class ZxMsgBean {
            private String status;
            private String message;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }

        public static class ZmMsgBean {
            private String status;
            private String message;

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }

    /**
     * Used by both form_range_info and form_range_info_list. preProcessData fills each *_list
     * field from the string field just before it, but only for form_range_info.
     */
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

    /**
     * Passes a null callback and a null dialog on to the full constructor.
     */
    public ReqStrokeScore1(Params params) {
        this(params, null, null);
    }

    public ReqStrokeScore1(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("formBase/autoScore3", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    /**
     * The empty anonymous subclass is needed because fastjson's TypeReference reads its generic
     * argument from the subclass declaration, so it keeps Data as the target type at runtime.
     */
    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }

    /**
     * Changes the given Data in place and returns that same instance; null data, or data with no
     * form_range_info, passes through unchanged.
     */
    @Override
    protected Data preProcessData(Params params, Data data) {
        if (data != null && data.form_range_info != null) {
            // TextUtils.isEmpty is true for both null and an empty string. Either case is replaced
            // with "[]", so coordinate_list comes out as an empty list instead of null.
            if (TextUtils.isEmpty(data.form_range_info.coordinate)) {
                data.form_range_info.coordinate = "[]";
            }
            // Example: the text [["a","b"],["c"]] parses into two inner lists of sizes 2 and 1; a
            // string that is not valid JSON makes fastjson throw here.
            data.form_range_info.coordinate_list = JSON.parseObject(data.form_range_info.coordinate, new TypeReference<List<List<String>>>() {
            });
            if (TextUtils.isEmpty(data.form_range_info.model_coordinate)) {
                data.form_range_info.model_coordinate = "[]";
            }
            data.form_range_info.model_coordinate_list = JSON.parseObject(data.form_range_info.model_coordinate, new TypeReference<List<List<String>>>() {
            });
            // The raw reference string is dropped once it has been parsed, so afterwards only
            // model_coordinate_list holds it; the user's coordinate string is kept beside its
            // list.
            data.form_range_info.model_coordinate = null;
        }
        return data;
    }

}
