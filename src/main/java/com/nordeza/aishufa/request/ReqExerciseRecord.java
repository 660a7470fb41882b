/*
 * Queries "formBase/queryExerciseRecord" for a user's exercise records on a given day and book
 * type. The reply is parsed into Data, whose list holds one ListBean per entry. Unlike most
 * request classes beside it, its reply types keep their fields private behind getters and setters.
 * It also adds a two-argument constructor for callers that want a listener without a loading
 * dialog.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

public class ReqExerciseRecord extends BaseRequest<ReqExerciseRecord.Params, ReqExerciseRecord.Data> {

    /**
     * All three constructors end in the last one, which fixes the endpoint and the FORM body type.
     * This one passes null for both the listener and the dialog.
     */
    public ReqExerciseRecord(Params params) {
        this(params, null, null);
    }

    /**
     * Keeps the listener but passes a null loading dialog.
     */
    public ReqExerciseRecord(Params params, BaseResponse<Data> listener) {
        this(params, listener, null);
    }

    public ReqExerciseRecord(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formBase/queryExerciseRecord", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    public static class Data extends BaseData {

        /**
         * The field is private, so fastjson fills it through setList, matching the "list" key by
         * the setter's name. Renaming the accessor pair without keeping that name would leave the
         * list null after parsing.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Each entry ties a practised word and its image to form, page and course ids, with count
         * holding a number reported per entry.
         */
        public static class ListBean {
            private int form_base_page_id;
            /**
             * formDefId and form_def_id are two separate fields, each with its own getter and
             * setter. Neither pair reads or writes the other.
             */
            private int formDefId;
            private int form_def_id;
            private String word_img;
            private int code_page_id;
            private int count;
            /**
             * sectionID and courseID are kept as strings, matching the string ids that
             * ReqFormPageInfo.Params takes, while the other ids here are ints.
             */
            private String sectionID;
            private String courseID;
            private String word;

            public int getFormDefId() {
                return formDefId;
            }

            public void setFormDefId(int formDefId) {
                this.formDefId = formDefId;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getSectionID() {
                return sectionID;
            }

            public void setSectionID(String sectionID) {
                this.sectionID = sectionID;
            }

            public String getCourseID() {
                return courseID;
            }

            public void setCourseID(String courseID) {
                this.courseID = courseID;
            }

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public int getForm_base_page_id() {
                return form_base_page_id;
            }

            public void setForm_base_page_id(int form_base_page_id) {
                this.form_base_page_id = form_base_page_id;
            }

            public String getWord_img() {
                return word_img;
            }

            public void setWord_img(String word_img) {
                this.word_img = word_img;
            }

            public int getForm_def_id() {
                return form_def_id;
            }

            public void setForm_def_id(int form_def_id) {
                this.form_def_id = form_def_id;
            }

            public int getCode_page_id() {
                return code_page_id;
            }

            public void setCode_page_id(int code_page_id) {
                this.code_page_id = code_page_id;
            }
        }
    }

    public static class Params extends BaseParams {
        public int user_id;
        public String day;
        public int bookType;

        /**
         * day is stored as a string in whatever format the caller supplies, and nothing here
         * parses or checks it. bookType is passed through as an int.
         */
        public Params(int user_id, String day,int bookType) {
            this.user_id = user_id;
            this.day = day;
            this.bookType = bookType;
        }
    }


}
