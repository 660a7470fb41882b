/*
 * Uploads a batch of captured stroke fragments together with the device position and a time
 * string. The Params constructors pack four page identifiers into one underscore-joined string and
 * turn the fragment list into JSON text. The reply is read only as BaseData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;
import java.util.Locale;

public class ReqStrokeUpload extends BaseRequest<ReqStrokeUpload.Params, BaseData> {

    public static class Params extends BaseParams {
        public int user_id;//用户ID
        public String form_sonp;//控制 sonp
        public String coordinate;//笔顺

        public double longitude;//经度
        public double latitude;//纬度
        public String time;//时间
        public int wordid;

        /**
         * The second overload differs only in also setting wordid; with this one, wordid stays 0.
         */
        public Params(int user_id, int sectionID, int ownerID, int bookID, int pageID,
                      double longitude, double latitude, String time, List<String> fragments) {
            this.user_id = user_id;
            // Locale.US keeps the digits ASCII whatever the device locale is; for example, section
            // 1, owner 2, book 3 and page 4 give "1_2_3_4".
            this.form_sonp = String.format(Locale.US, "%1$d_%2$d_%3$d_%4$d", sectionID, ownerID, bookID, pageID);
            this.longitude = longitude;
            this.latitude = latitude;
            this.time = time;
            // The fragments are stored as one JSON array string; for example, a list holding p1
            // and p2 becomes ["p1","p2"].
            this.coordinate = JSON.toJSONString(fragments);
        }

        public Params(int user_id, int sectionID, int ownerID, int bookID, int pageID,
                      double longitude, double latitude, String time, List<String> fragments, int wordid) {
            this.user_id = user_id;
            this.form_sonp = String.format(Locale.US, "%1$d_%2$d_%3$d_%4$d", sectionID, ownerID, bookID, pageID);
            this.longitude = longitude;
            this.latitude = latitude;
            this.time = time;
            this.coordinate = JSON.toJSONString(fragments);
            this.wordid = wordid;
        }
    }

    public ReqStrokeUpload(Params params) {
        this(params, null, null);
    }

    public ReqStrokeUpload(Params params, BaseResponse<BaseData> callBack, Dialog dialog) {
        super("formBase/uploadWriting", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<BaseData> getType() {
        return new TypeReference<BaseData>() {
        };
    }

}
