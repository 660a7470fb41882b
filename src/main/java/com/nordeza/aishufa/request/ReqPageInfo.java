/*
 * Requests formBase/queryFormBasePageInfo with a form body and reshapes a successful reply for
 * drawing. preProcessData gives each unit and range a RectF built from its corner fields, parses
 * each range's coordinate and remark JSON text into nested lists, then clears the text. When the
 * params carry form_sonp, it loads that page's strokes from DbManager and either appends each
 * stroke to a range or deletes it. The Params constructor used decides whether that stroke step
 * runs.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.database.DbManager;
import com.nordeza.aishufa.database.Stroke;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReqPageInfo extends BaseRequest<ReqPageInfo.Params, ReqPageInfo.Data> {

    public ReqPageInfo(Params params) {
        this(params, null, null);
    }

    public ReqPageInfo(Params params, BaseResponse<Data> response, Dialog dialog) {
        super("formBase/queryFormBasePageInfo", BodyType.FORM, params, response, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }

    /**
     * Does nothing unless data is non-null and return_code equals "success"; any other reply is
     * returned untouched, with no rects or lists filled.
     */
    @Override
    protected Data preProcessData(Params params, Data data) {
        if (data != null && "success".equals(data.return_code)) {
            for (UnitInfo unitInfo : data.form_def_list) {
                // RectF takes left, top, right, bottom, so unit_x0/unit_y0 is the top-left corner
                // and unit_x1/unit_y1 the bottom-right corner.
                unitInfo.rect = new RectF(unitInfo.unit_x0, unitInfo.unit_y0, unitInfo.unit_x1, unitInfo.unit_y1);
                if (unitInfo.form_range_list == null) {
                    // An empty list instead of null lets the stroke loop iterate this unit's
                    // ranges without a null check; continue skips range parsing because there is
                    // nothing to parse.
                    unitInfo.form_range_list = new ArrayList<>();
                    continue;
                }
                for (RangeInfo rangeInfo : unitInfo.form_range_list) {
                    rangeInfo.rect = new RectF(rangeInfo.unit_x0, rangeInfo.unit_y0, rangeInfo.unit_x1, rangeInfo.unit_y1);
                    if (TextUtils.isEmpty(rangeInfo.coordinate)) {
                        // Null or empty text becomes "[]", so the parse gives an empty list rather
                        // than null, and the stroke step can add to it.
                        rangeInfo.coordinate = "[]";
                    }
                    rangeInfo.coordinate_list = JSON.parseObject(rangeInfo.coordinate,
                            new TypeReference<List<List<String>>>() {});
                    // The raw text is dropped once parsed, leaving coordinate_list as the only
                    // copy.
                    rangeInfo.coordinate = null;
                    if (TextUtils.isEmpty(rangeInfo.remark)) {
                        rangeInfo.remark = "[]";
                    }
                    rangeInfo.remark_list = JSON.parseObject(rangeInfo.remark,
                            new TypeReference<List<List<String>>>() {});
                    rangeInfo.remark = null;
                }
            }
            // Attach locally stored strokes to the range holding their first dot; strokes outside every range are deleted
            if (params != null && !TextUtils.isEmpty(params.form_sonp)) {
                // form_sonp has four underscore-separated ints in section, owner, book, page
                // order; "3_12_45_2" becomes getStrokes(3, 12, 45, 2).
                String[] sonp = params.form_sonp.split("_");
                strokes:
                for (Stroke stroke : DbManager.getInstance()
                        .getStrokes(Integer.parseInt(sonp[0]), Integer.parseInt(sonp[1]), Integer.parseInt(sonp[2]),
                                Integer.parseInt(sonp[3]))) {
                    // Only the first dot decides placement; each dot is an "x,y" string, so
                    // "50.5,60" gives x 50.5 and y 60.
                    String[] firstDot = stroke.dots.get(0).split(",");
                    float x = Float.parseFloat(firstDot[0]);
                    float y = Float.parseFloat(firstDot[1]);
                    for (UnitInfo unitInfo : data.form_def_list) {
                        // RectF.contains counts the left and top edges but not the right and
                        // bottom ones: with unit rect (10, 20, 110, 120), x 50.5 and y 60 match,
                        // while x 110 does not.
                        if (!unitInfo.rect.contains(x, y)) {
                            continue;
                        }
                        for (RangeInfo rangeInfo : unitInfo.form_range_list) {
                            if (!rangeInfo.rect.contains(x, y)) {
                                continue;
                            }
                            rangeInfo.coordinate_list.add(stroke.dots);
                            // The label jumps to the next stroke, so a stroke joins at most the
                            // first matching range and bypasses the delete below.
                            continue strokes;
                        }
                    }
                    // Reached only when no range in any unit contains the first dot.
                    DbManager.getInstance().delStroke(stroke._id);
                }
            }
        }
        return data;
    }

    public static class Params extends BaseParams {

        public int user_id;
        public String form_base_page_id;
        public String form_sonp;

        /**
         * Sets form_base_page_id but leaves form_sonp null, so preProcessData skips the stroke
         * step.
         */
        public Params(int user_id, int form_base_page_id) {
            this.user_id = user_id;
            this.form_base_page_id = String.valueOf(form_base_page_id);
        }

        public Params(int user_id,int sectionID,int ownerID,int bookID,int pageID) {
            this.user_id = user_id;
            // Builds the key preProcessData splits later; Params(7, 3, 12, 45, 2) gives
            // "3_12_45_2". form_base_page_id stays null with this constructor.
            this.form_sonp = String.format(Locale.getDefault(), "%1$d_%2$d_%3$d_%4$d",sectionID,ownerID,bookID,pageID);
        }
    }

    public static class Data extends BaseData {

        public BookInfo form_base_info;
        public PageInfo form_page_info;
        public List<UnitInfo> form_def_list;
    }

    public static class BookInfo {

        public String last_time;
        public int form_base_id;
        public String form_name;
        public String form_pdf_img_path;
        public String address;
        public int model_essay_user_id;
        public String customers_name;
        public String model_essay_user_name;
        public String model_essay_user_photo_url;
        public int form_num;
    }

    public static class PageInfo {

        public int form_base_page_id;
        public int page_number;
        public int page_width;
        public int page_height;
        public String form_pdf_img_path;
        public int form_width;
        public int form_height;
        public String create_time;
    }

    public static class UnitInfo {

        public int form_def_id;
        public int form_base_page_id;
        public String unit_nick;
        public float unit_x0;
        public float unit_y0;
        public float unit_x1;
        public float unit_y1;
        public String coures;
        public String introduce;
        public List<RangeInfo> form_range_list;

        /**
         * Not read from the reply; it stays null until preProcessData fills it.
         */
        public RectF rect;
    }

    public static class RangeInfo {

        public int form_range_id;
        public int form_def_id;
        public int form_base_page_id;
        public int range_type;
        public float unit_x0;
        public float unit_y0;
        public float unit_x1;
        public float unit_y1;
        public String coordinate;
        public int min_fraction;
        public int min_fraction_number;
        public int level;
        public int count_fraction;
        public int star;
        public int num;
        public String remark;

        /**
         * After preProcessData this holds the parsed server points plus any local strokes added to
         * this range.
         */
        public List<List<String>> coordinate_list;
        public List<List<String>> remark_list;
        public RectF rect;

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }
    }
}
