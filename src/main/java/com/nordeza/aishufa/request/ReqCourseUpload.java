/*
 * Uploads one video file for a form definition to "formBase/addFormDefVideo" as a form body. The
 * reply is parsed into Data, whose introduce and coures strings are kept as returned. A single
 * Params carries either an introduction file or a coures file, and which one is chosen when it is
 * built.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.io.File;

public class ReqCourseUpload extends BaseRequest<ReqCourseUpload.Params, ReqCourseUpload.Data> {

    public ReqCourseUpload(Params params) {
        this(params, null, null);
    }

    /**
     * The endpoint path and the FORM body type are fixed here; only params, listener and dialog
     * vary per call.
     */
    public ReqCourseUpload(Params params, BaseResponse<Data> listener, Dialog loadingDialog) {
        super("formBase/addFormDefVideo", BodyType.FORM, params, listener, loadingDialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {};
    }

    public static class Data extends BaseData {
        public String introduce;
        public String coures;
    }

    public static class Params extends BaseParams {
        public int user_id;
        public int form_def_id;

        public File introduce_file;
        public File coures_file;

        /**
         * isIntro picks the field that receives file, and the other File stays null. For example,
         * new Params(true, 5, 12, f) sets introduce_file to f and leaves coures_file null, while
         * passing false does the reverse.
         */
        public Params(boolean isIntro, int user_id, int form_def_id, File file) {
            this.user_id = user_id;
            this.form_def_id = form_def_id;
            if (isIntro) {
                this.introduce_file = file;
            } else {
                this.coures_file = file;
            }
        }
    }


}
