/*
 * Retrieves a writing summary for one user from "formBase/queryHwrReport": total words, total days
 * and words written today. The user id is the only parameter, and the reply is parsed into Data
 * through its setters.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

public class ReqHwrReport extends BaseRequest<ReqHwrReport.Params, ReqHwrReport.Data> {

    public ReqHwrReport(Params params) {
        this(params, null, null);
    }

    public ReqHwrReport(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formBase/queryHwrReport", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    public static class Data extends BaseData {

        /**
         * The three counts are private ints, so a key missing from the reply leaves its count at 0
         * rather than null. Callers cannot tell an absent value from a real zero.
         */
        private int totalWordNum;
        private int totalDayNum;
        private int todayWordNum;

        public int getTotalWordNum() {
            return totalWordNum;
        }

        public void setTotalWordNum(int totalWordNum) {
            this.totalWordNum = totalWordNum;
        }

        public int getTotalDayNum() {
            return totalDayNum;
        }

        public void setTotalDayNum(int totalDayNum) {
            this.totalDayNum = totalDayNum;
        }

        public int getTodayWordNum() {
            return todayWordNum;
        }

        public void setTodayWordNum(int todayWordNum) {
            this.todayWordNum = todayWordNum;
        }
    }

    public static class Params extends BaseParams {
        public int user_id;

        /**
         * The request carries no date, so todayWordNum is whatever the reply reports.
         */
        public Params(int user_id) {
            this.user_id = user_id;
        }
    }


}
