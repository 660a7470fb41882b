/*
 * Asks the backend, by user id, for the days with practice and parses the reply into Data. Params'
 * one int field becomes the form field user_id, so an id of 0 is still sent as "0". The request
 * runs without a dialog and reports through the listener alone.
 */
package com.nordeza.aishufa.request;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

/**
 * The days on which the user practised, for the record screen's day list.
 */
public class ReqExerciseDay extends BaseRequest<ReqExerciseDay.Params, ReqExerciseDay.Data> {

    public ReqExerciseDay(Params params, BaseResponse<Data> listener) {
        super("formBase/queryExerciseDay", BodyType.FORM, params, listener, null);
    }

    @Override
    protected TypeReference<Data> getType() {
        // The anonymous subclass keeps Data as its type argument, which fastjson needs to build
        // Data and its list of DataBean objects instead of plain maps.
        return new TypeReference<Data>() {};
    }

    public static class Data extends BaseData {

        /**
         * Null when the response has no list.
         */
        private List<DataBean> list;

        public List<DataBean> getList() {
            return list;
        }

        public void setList(List<DataBean> list) {
            this.list = list;
        }

        public static class DataBean {
            private String day;

            public String getDay() {
                return day;
            }

            public void setDay(String day) {
                this.day = day;
            }
        }
    }

    public static class Params extends BaseParams {
        public int user_id;

        public Params(int user_id) {
            this.user_id = user_id;
        }
    }
}
