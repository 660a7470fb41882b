/*
 * Describes one form-body call to formBase/query1word1exerciseRecord and the tree its reply is
 * read into. Every constructor chains to the three-argument one, which passes the fixed endpoint
 * path, BodyType.FORM, the Params, an optional BaseResponse callback and an optional Dialog to
 * BaseRequest. getType gives the base class the fastjson TypeReference for Data. Data holds a
 * FormInfoBean, which nests FormBaseInfoBean, FormPageInfoBean and a list of FormDefListBean, each
 * pairing a FormDefInfoBean with its FormRangeListBean list, plus a flat list of RecordBean.
 * Coordinates stay as raw COORDINATE strings, with no parsing step in this class like the one in
 * ReqPageInfo.preProcessData.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;

import java.util.List;

/**
 * The second type argument must match the TypeReference built in getType; changing Data in one
 * place and not the other would mismatch the declared result type.
 */
public class ReqPage1Word extends BaseRequest<ReqPage1Word.Params, ReqPage1Word.Data> {

    /**
     * Use when only the params matter; the response callback and the dialog both reach the base
     * constructor as null.
     */
    public ReqPage1Word(Params params) {
        this(params, null, null);
    }

    /**
     * Supplies a callback typed on Data but no dialog, which is passed on as null.
     */
    public ReqPage1Word(Params params, BaseResponse<Data> response) {
        this(params, response, null);
    }

    /**
     * Each constructor ends here, so every instance targets the same endpoint path with the same
     * form body type; only params, callback and dialog vary.
     */
    public ReqPage1Word(Params params, BaseResponse<Data> response, Dialog dialog) {
        super("formBase/query1word1exerciseRecord", BodyType.FORM, params, response, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        // The empty braces create an anonymous subclass, and fastjson takes the target type from
        // that subclass's generic superclass, which survives erasure where a bare class literal
        // could not carry the type.
        return new TypeReference<Data>() {};
    }

    /**
     * Request arguments; the fields are public and are set once by the constructor.
     */
    public static class Params extends BaseParams {
        public int user_id;
        public String courseID;
        public String sectionID;

        /**
         * Argument order is courseID, sectionID, then user_id, which differs from the field order;
         * for example new Params("12", "3", 7) sets courseID "12", sectionID "3" and user_id 7,
         * and swapping the two strings compiles but sends the wrong ids.
         */
        public Params(String courseID,String sectionID,int user_id){
            this.courseID = courseID;
            this.sectionID = sectionID;
            this.user_id = user_id;
        }
    }

    /**
     * Reply payload bound by fastjson; object and list fields stay null and int fields stay 0 when
     * the matching key is absent, so callers must null-check before walking into formInfo or
     * recordList.
     */
    public static class Data extends BaseData {

        /**
         * Root of the form tree; null if the reply carries no such object.
         */
        private FormInfoBean formInfo;
        /**
         * Kept beside formInfo rather than inside it; nothing in this class links a record to a
         * range, so any matching is left to whoever reads both.
         */
        private List<RecordBean> recordList;
        /**
         * Primitive, so a missing value reads as 0, which cannot be told apart from a real 0.
         */
        private int wordID;
        /**
         * Public with no getter or setter, unlike the other Data fields; fastjson fills public
         * fields directly, and callers read it by field access.
         */
        public String sonp;

        public int getWordID() {
            return wordID;
        }

        public void setWordID(int wordID) {
            this.wordID = wordID;
        }

        public FormInfoBean getFormInfo() {
            return formInfo;
        }

        public void setFormInfo(FormInfoBean formInfo) {
            this.formInfo = formInfo;
        }

        public List<RecordBean> getRecordList() {
            return recordList;
        }

        public void setRecordList(List<RecordBean> recordList) {
            this.recordList = recordList;
        }

        /**
         * Groups three parts that use different naming styles: upper-case keys in the base info,
         * camelCase in the page and definition info, and snake_case for the grouping fields
         * themselves.
         */
        public static class FormInfoBean {

            /**
             * The snake_case name is carried into the accessors getForm_base_info and
             * setForm_base_info; fastjson binds by these names, so renaming the field or its
             * accessors without matching the other can leave this null.
             */
            private FormBaseInfoBean form_base_info;
            /**
             * Single page object; null when absent, so page sizes cannot be read without a check.
             */
            private FormPageInfoBean form_page_info;
            /**
             * One entry per definition, each with its own range list; the list is null, not empty,
             * if the key is missing.
             */
            private List<FormDefListBean> form_def_list;

            public FormBaseInfoBean getForm_base_info() {
                return form_base_info;
            }

            public void setForm_base_info(FormBaseInfoBean form_base_info) {
                this.form_base_info = form_base_info;
            }

            public FormPageInfoBean getForm_page_info() {
                return form_page_info;
            }

            public void setForm_page_info(FormPageInfoBean form_page_info) {
                this.form_page_info = form_page_info;
            }

            public List<FormDefListBean> getForm_def_list() {
                return form_def_list;
            }

            public void setForm_def_list(List<FormDefListBean> form_def_list) {
                this.form_def_list = form_def_list;
            }

            /**
             * Header fields of the form, all upper-case with one getter and setter each; the
             * accessors appear in a different order from the fields, which has no effect on
             * binding.
             */
            public static class FormBaseInfoBean {

                private int ID;
                /**
                 * Both time fields are kept as the strings received and are never parsed here, so
                 * any date handling and its format rules belong to callers.
                 */
                private String LAST_MODIFY_TIME;
                private String CREATE_TIME;
                /**
                 * FORM_NUM and BOOK_TYPE are ints and read as 0 when absent.
                 */
                private int FORM_NUM;
                private int BOOK_TYPE;
                /**
                 * Form and page sizes are ints, so a fractional value cannot be held without
                 * losing its fraction.
                 */
                private int FORM_HEIGHT;
                private String ADDRESS;
                private String CUSTOMERS_NAME;
                /**
                 * X_MAX and Y_MAX are the only doubles in this bean, unlike the int sizes around
                 * them; code comparing the two must watch the type change.
                 */
                private double X_MAX;
                private double Y_MAX;
                /**
                 * Int like the sizes; a missing key reads as 0.
                 */
                private int FORM_INTERVAL;
                private int PAGE_HEIGHT;
                private int PAGE_WIDTH;
                /**
                 * FORM_PDF_PATH and FORM_PDF_IMG_PATH are two separate strings; either can be null
                 * on its own.
                 */
                private String FORM_PDF_PATH;
                private String FORM_PDF_IMG_PATH;
                private String FORM_NAME;
                private int FORM_WIDTH;
                private int CUSTOMERS_ID;
                /**
                 * FORM_STATUS and FORM_TYPE are strings, so comparisons need equals rather than
                 * ==.
                 */
                private String FORM_STATUS;
                private String FORM_TYPE;

                public String getFORM_STATUS() {
                    return FORM_STATUS;
                }

                public void setFORM_STATUS(String FORM_STATUS) {
                    this.FORM_STATUS = FORM_STATUS;
                }

                public String getFORM_PDF_IMG_PATH() {
                    return FORM_PDF_IMG_PATH;
                }

                public void setFORM_PDF_IMG_PATH(String FORM_PDF_IMG_PATH) {
                    this.FORM_PDF_IMG_PATH = FORM_PDF_IMG_PATH;
                }

                public int getFORM_INTERVAL() {
                    return FORM_INTERVAL;
                }

                public void setFORM_INTERVAL(int FORM_INTERVAL) {
                    this.FORM_INTERVAL = FORM_INTERVAL;
                }

                public String getLAST_MODIFY_TIME() {
                    return LAST_MODIFY_TIME;
                }

                public void setLAST_MODIFY_TIME(String LAST_MODIFY_TIME) {
                    this.LAST_MODIFY_TIME = LAST_MODIFY_TIME;
                }

                public int getPAGE_WIDTH() {
                    return PAGE_WIDTH;
                }

                public void setPAGE_WIDTH(int PAGE_WIDTH) {
                    this.PAGE_WIDTH = PAGE_WIDTH;
                }

                public double getY_MAX() {
                    return Y_MAX;
                }

                public void setY_MAX(double Y_MAX) {
                    this.Y_MAX = Y_MAX;
                }

                public String getFORM_TYPE() {
                    return FORM_TYPE;
                }

                public void setFORM_TYPE(String FORM_TYPE) {
                    this.FORM_TYPE = FORM_TYPE;
                }

                public String getFORM_NAME() {
                    return FORM_NAME;
                }

                public void setFORM_NAME(String FORM_NAME) {
                    this.FORM_NAME = FORM_NAME;
                }

                public int getFORM_WIDTH() {
                    return FORM_WIDTH;
                }

                public void setFORM_WIDTH(int FORM_WIDTH) {
                    this.FORM_WIDTH = FORM_WIDTH;
                }

                public String getFORM_PDF_PATH() {
                    return FORM_PDF_PATH;
                }

                public void setFORM_PDF_PATH(String FORM_PDF_PATH) {
                    this.FORM_PDF_PATH = FORM_PDF_PATH;
                }

                public int getCUSTOMERS_ID() {
                    return CUSTOMERS_ID;
                }

                public void setCUSTOMERS_ID(int CUSTOMERS_ID) {
                    this.CUSTOMERS_ID = CUSTOMERS_ID;
                }

                public int getPAGE_HEIGHT() {
                    return PAGE_HEIGHT;
                }

                public void setPAGE_HEIGHT(int PAGE_HEIGHT) {
                    this.PAGE_HEIGHT = PAGE_HEIGHT;
                }

                public String getCUSTOMERS_NAME() {
                    return CUSTOMERS_NAME;
                }

                public void setCUSTOMERS_NAME(String CUSTOMERS_NAME) {
                    this.CUSTOMERS_NAME = CUSTOMERS_NAME;
                }

                public int getFORM_HEIGHT() {
                    return FORM_HEIGHT;
                }

                public void setFORM_HEIGHT(int FORM_HEIGHT) {
                    this.FORM_HEIGHT = FORM_HEIGHT;
                }

                public String getADDRESS() {
                    return ADDRESS;
                }

                public void setADDRESS(String ADDRESS) {
                    this.ADDRESS = ADDRESS;
                }

                public double getX_MAX() {
                    return X_MAX;
                }

                public void setX_MAX(double X_MAX) {
                    this.X_MAX = X_MAX;
                }

                public int getID() {
                    return ID;
                }

                public void setID(int ID) {
                    this.ID = ID;
                }

                public String getCREATE_TIME() {
                    return CREATE_TIME;
                }

                public void setCREATE_TIME(String CREATE_TIME) {
                    this.CREATE_TIME = CREATE_TIME;
                }

                public int getBOOK_TYPE() {
                    return BOOK_TYPE;
                }

                public void setBOOK_TYPE(int BOOK_TYPE) {
                    this.BOOK_TYPE = BOOK_TYPE;
                }

                public int getFORM_NUM() {
                    return FORM_NUM;
                }

                public void setFORM_NUM(int FORM_NUM) {
                    this.FORM_NUM = FORM_NUM;
                }
            }

            /**
             * Page-level data in camelCase; every int reads 0 and each string stays null when its
             * key is absent.
             */
            public static class FormPageInfoBean {

                /**
                 * id, customersId, codePageId and formBaseId are all ints with no null state, so a
                 * missing id is indistinguishable from 0.
                 */
                private int id;
                private String lastModifyTime;
                private String createTime;
                /**
                 * pageNumber sits beside two separate size pairs, page and form; the bean keeps
                 * both pairs and never derives one from the other.
                 */
                private int pageNumber;
                private int pageWidth;
                private int formHeight;
                private int formWidth;
                private int pageHeight;
                private int customersId;
                private int codePageId;
                /**
                 * The only image path at page level; FormBaseInfoBean carries its own
                 * FORM_PDF_IMG_PATH, and the two are independent fields.
                 */
                private String formPdfImgPath;
                private int formBaseId;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getCodePageId() {
                    return codePageId;
                }

                public void setCodePageId(int codePageId) {
                    this.codePageId = codePageId;
                }

                public int getCustomersId() {
                    return customersId;
                }

                public void setCustomersId(int customersId) {
                    this.customersId = customersId;
                }

                public int getFormBaseId() {
                    return formBaseId;
                }

                public void setFormBaseId(int formBaseId) {
                    this.formBaseId = formBaseId;
                }

                public int getPageNumber() {
                    return pageNumber;
                }

                public void setPageNumber(int pageNumber) {
                    this.pageNumber = pageNumber;
                }

                public int getPageWidth() {
                    return pageWidth;
                }

                public void setPageWidth(int pageWidth) {
                    this.pageWidth = pageWidth;
                }
                public int getPageHeight() {
                    return pageHeight;
                }

                public void setPageHeight(int pageHeight) {
                    this.pageHeight = pageHeight;
                }

                public String getFormPdfImgPath() {
                    return formPdfImgPath;
                }

                public void setFormPdfImgPath(String formPdfImgPath) {
                    this.formPdfImgPath = formPdfImgPath;
                }

                public int getFormWidth() {
                    return formWidth;
                }

                public void setFormWidth(int formWidth) {
                    this.formWidth = formWidth;
                }

                public int getFormHeight() {
                    return formHeight;
                }

                public void setFormHeight(int formHeight) {
                    this.formHeight = formHeight;
                }

                public String getLastModifyTime() {
                    return lastModifyTime;
                }

                public void setLastModifyTime(String lastModifyTime) {
                    this.lastModifyTime = lastModifyTime;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }
            }

            /**
             * Pairs one definition with its ranges; form_range_list can be null here, whereas
             * ReqPageInfo.preProcessData replaces a null range list with an empty one, and nothing
             * in this class does the same.
             */
            public static class FormDefListBean {

                /**
                 * Snake_case like the FormInfoBean fields, with accessors named getForm_def_info
                 * and setForm_def_info that must stay in step with the field name.
                 */
                private FormDefInfoBean form_def_info;
                private List<FormRangeListBean> form_range_list;

                public FormDefInfoBean getForm_def_info() {
                    return form_def_info;
                }

                public void setForm_def_info(FormDefInfoBean form_def_info) {
                    this.form_def_info = form_def_info;
                }

                public List<FormRangeListBean> getForm_range_list() {
                    return form_range_list;
                }

                public void setForm_range_list(List<FormRangeListBean> form_range_list) {
                    this.form_range_list = form_range_list;
                }

                /**
                 * Corner fields unitX0/unitY0 and unitX1/unitY1 are doubles, while the ranges and
                 * records in this file use float; copying them into a float type such as RectF
                 * narrows their precision.
                 */
                public static class FormDefInfoBean {

                    private int id;
                    private int customersId;
                    private String lastModifyTime;
                    private String createTime;
                    private double unitX0;
                    private double unitY0;
                    /**
                     * Spelled coures as it stands, in both the field and its accessors; renaming
                     * either side alone can stop it binding.
                     */
                    private String coures;
                    private String introduce;
                    /**
                     * unitY1 is declared before unitX1, but the accessors are named per field, so
                     * the order has no effect.
                     */
                    private double unitY1;
                    private double unitX1;
                    /**
                     * formBaseId and formBasePageId are ints beside the bean's own id; all read 0
                     * when absent.
                     */
                    private int formBaseId;
                    private int formBasePageId;
                    private String unitNick;

                    public int getId() {
                        return id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public int getCustomersId() {
                        return customersId;
                    }

                    public void setCustomersId(int customersId) {
                        this.customersId = customersId;
                    }

                    public int getFormBaseId() {
                        return formBaseId;
                    }

                    public void setFormBaseId(int formBaseId) {
                        this.formBaseId = formBaseId;
                    }

                    public int getFormBasePageId() {
                        return formBasePageId;
                    }

                    public void setFormBasePageId(int formBasePageId) {
                        this.formBasePageId = formBasePageId;
                    }

                    public String getUnitNick() {
                        return unitNick;
                    }

                    public void setUnitNick(String unitNick) {
                        this.unitNick = unitNick;
                    }

                    public double getUnitX0() {
                        return unitX0;
                    }

                    public void setUnitX0(double unitX0) {
                        this.unitX0 = unitX0;
                    }

                    public double getUnitY0() {
                        return unitY0;
                    }

                    public void setUnitY0(double unitY0) {
                        this.unitY0 = unitY0;
                    }

                    public double getUnitX1() {
                        return unitX1;
                    }

                    public void setUnitX1(double unitX1) {
                        this.unitX1 = unitX1;
                    }

                    public double getUnitY1() {
                        return unitY1;
                    }

                    public void setUnitY1(double unitY1) {
                        this.unitY1 = unitY1;
                    }

                    public String getCoures() {
                        return coures;
                    }

                    public void setCoures(String coures) {
                        this.coures = coures;
                    }

                    public String getIntroduce() {
                        return introduce;
                    }

                    public void setIntroduce(String introduce) {
                        this.introduce = introduce;
                    }

                    public String getCreateTime() {
                        return createTime;
                    }

                    public void setCreateTime(String createTime) {
                        this.createTime = createTime;
                    }

                    public String getLastModifyTime() {
                        return lastModifyTime;
                    }

                    public void setLastModifyTime(String lastModifyTime) {
                        this.lastModifyTime = lastModifyTime;
                    }
                }

                /**
                 * Upper-case counterpart of a single range: float box corners, type, order number
                 * and raw coordinate text. Here RANGE_TYPE is a String, while
                 * ReqPageInfo.RangeInfo holds range_type as an int, so values cannot be moved
                 * between them without conversion.
                 */
                public static class FormRangeListBean {

                    private int ID;
                    private int CUSTOMERS_ID;
                    private String LAST_MODIFY_TIME;
                    private String CREATE_TIME;
                    /**
                     * The four corners are floats with no rule here that X0 is below X1 or Y0
                     * below Y1; any ordering is whatever the reply held.
                     */
                    private float UNIT_X0;
                    private float UNIT_Y0;
                    private String RANGE_TYPE;
                    private float UNIT_Y1;
                    private float UNIT_X1;
                    /**
                     * FORM_BASE_ID, FORM_BASE_PAGE_ID and FORM_DEF_ID are ints, so each reads 0
                     * when absent.
                     */
                    private int FORM_BASE_ID;
                    private int FORM_BASE_PAGE_ID;
                    private int FORM_DEF_ID;
                    /**
                     * Kept as raw text and never parsed in this class, whereas ReqPageInfo turns
                     * its coordinate string into a List of Lists; any parsing of this value, and
                     * handling of null or empty text, is left to callers.
                     */
                    private String COORDINATE;
                    /**
                     * Int, reading 0 when absent.
                     */
                    private int NUM;

                    public String getRANGE_TYPE() {
                        return RANGE_TYPE;
                    }

                    public void setRANGE_TYPE(String RANGE_TYPE) {
                        this.RANGE_TYPE = RANGE_TYPE;
                    }

                    public float getUNIT_X1() {
                        return UNIT_X1;
                    }

                    public void setUNIT_X1(float UNIT_X1) {
                        this.UNIT_X1 = UNIT_X1;
                    }

                    public int getFORM_BASE_ID() {
                        return FORM_BASE_ID;
                    }

                    public void setFORM_BASE_ID(int FORM_BASE_ID) {
                        this.FORM_BASE_ID = FORM_BASE_ID;
                    }

                    public float getUNIT_X0() {
                        return UNIT_X0;
                    }

                    public void setUNIT_X0(float UNIT_X0) {
                        this.UNIT_X0 = UNIT_X0;
                    }

                    public float getUNIT_Y1() {
                        return UNIT_Y1;
                    }

                    public void setUNIT_Y1(float UNIT_Y1) {
                        this.UNIT_Y1 = UNIT_Y1;
                    }

                    public float getUNIT_Y0() {
                        return UNIT_Y0;
                    }

                    public void setUNIT_Y0(float UNIT_Y0) {
                        this.UNIT_Y0 = UNIT_Y0;
                    }

                    public int getNUM() {
                        return NUM;
                    }

                    public void setNUM(int NUM) {
                        this.NUM = NUM;
                    }

                    public String getLAST_MODIFY_TIME() {
                        return LAST_MODIFY_TIME;
                    }

                    public void setLAST_MODIFY_TIME(String LAST_MODIFY_TIME) {
                        this.LAST_MODIFY_TIME = LAST_MODIFY_TIME;
                    }

                    public int getFORM_DEF_ID() {
                        return FORM_DEF_ID;
                    }

                    public void setFORM_DEF_ID(int FORM_DEF_ID) {
                        this.FORM_DEF_ID = FORM_DEF_ID;
                    }

                    public int getFORM_BASE_PAGE_ID() {
                        return FORM_BASE_PAGE_ID;
                    }

                    public void setFORM_BASE_PAGE_ID(int FORM_BASE_PAGE_ID) {
                        this.FORM_BASE_PAGE_ID = FORM_BASE_PAGE_ID;
                    }

                    public int getCUSTOMERS_ID() {
                        return CUSTOMERS_ID;
                    }

                    public void setCUSTOMERS_ID(int CUSTOMERS_ID) {
                        this.CUSTOMERS_ID = CUSTOMERS_ID;
                    }

                    public int getID() {
                        return ID;
                    }

                    public void setID(int ID) {
                        this.ID = ID;
                    }

                    public String getCREATE_TIME() {
                        return CREATE_TIME;
                    }

                    public void setCREATE_TIME(String CREATE_TIME) {
                        this.CREATE_TIME = CREATE_TIME;
                    }

                    public String getCOORDINATE() {
                        return COORDINATE;
                    }

                    public void setCOORDINATE(String COORDINATE) {
                        this.COORDINATE = COORDINATE;
                    }
                }
            }
        }

        /**
         * A record with its own float box, two int counters and two coordinate forms: COORDINATE
         * as raw text and Base_COORDINATE as an already nested list.
         */
        public static class RecordBean {

            /**
             * The field is hwrID but its accessors are getHwrid and setHwrid; keep all three in
             * step when renaming.
             */
            private int hwrID;
            private float UNIT_X0;
            /**
             * COUNT_FRACTION and STAR are ints, so both read 0 when absent.
             */
            private int COUNT_FRACTION;
            private float UNIT_X1;
            private float UNIT_Y0;
            private float UNIT_Y1;
            /**
             * FORM_RANGE_ID is an int; nothing in this class checks it against any range in
             * formInfo.
             */
            private int FORM_RANGE_ID;
            private int STAR;
            /**
             * Raw coordinate text, unparsed; it can be null independently of Base_COORDINATE.
             */
            private String COORDINATE;
            /**
             * Public with no accessors, unlike every other RecordBean field; fastjson fills it
             * directly as a field, and it stays null when the key is absent.
             */
            public List<List<String>> Base_COORDINATE;

            public int getHwrid() {
                return hwrID;
            }

            /**
             * The parameter is named ID but the value is stored in hwrID.
             */
            public void setHwrid(int ID) {
                this.hwrID = ID;
            }

            public float getUNIT_X1() {
                return UNIT_X1;
            }

            public void setUNIT_X1(float UNIT_X1) {
                this.UNIT_X1 = UNIT_X1;
            }

            public float getUNIT_X0() {
                return UNIT_X0;
            }

            public void setUNIT_X0(float UNIT_X0) {
                this.UNIT_X0 = UNIT_X0;
            }

            public float getUNIT_Y1() {
                return UNIT_Y1;
            }

            public void setUNIT_Y1(float UNIT_Y1) {
                this.UNIT_Y1 = UNIT_Y1;
            }

            public float getUNIT_Y0() {
                return UNIT_Y0;
            }

            public void setUNIT_Y0(float UNIT_Y0) {
                this.UNIT_Y0 = UNIT_Y0;
            }

            public int getFORM_RANGE_ID() {
                return FORM_RANGE_ID;
            }

            public void setFORM_RANGE_ID(int FORM_RANGE_ID) {
                this.FORM_RANGE_ID = FORM_RANGE_ID;
            }

            public int getSTAR() {
                return STAR;
            }

            public void setSTAR(int STAR) {
                this.STAR = STAR;
            }

            public int getCOUNT_FRACTION() {
                return COUNT_FRACTION;
            }

            public void setCOUNT_FRACTION(int COUNT_FRACTION) {
                this.COUNT_FRACTION = COUNT_FRACTION;
            }

            public String getCOORDINATE() {
                return COORDINATE;
            }

            public void setCOORDINATE(String COORDINATE) {
                this.COORDINATE = COORDINATE;
            }
        }
    }
}
