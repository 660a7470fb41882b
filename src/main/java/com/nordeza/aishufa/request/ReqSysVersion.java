/*
 * Checks the installed build against the server's version information. Params sends the current
 * version code with the fixed device type "android", and Data wraps one VersionBean. The static
 * start method builds and fires the request with no dialog and stores any returned version info in
 * the App singleton.
 */
package com.nordeza.aishufa.request;

import android.app.Dialog;

import com.alibaba.fastjson.TypeReference;
import com.nordeza.aishufa.request.core.BaseData;
import com.nordeza.aishufa.request.core.BaseParams;
import com.nordeza.aishufa.request.core.BaseRequest;
import com.nordeza.aishufa.request.core.BaseResponse;
import com.nordeza.aishufa.word.App;

public class ReqSysVersion extends BaseRequest<ReqSysVersion.Params, ReqSysVersion.Data> {

    public static class Params extends BaseParams {
        public int client_version;//当前版本号
        /**
         * Starts as "android", and no constructor changes it.
         */
        public String type = "android";//设备类型

        public Params(int versionCode) {
            this.client_version = versionCode;
        }
    }

    public static class Data extends BaseData {
        public VersionBean version_info;
    }

    public static class VersionBean {
        public String client_version_name;//更新名称
        /**
         * Held as a string here, although the outgoing client_version in Params is an int.
         */
        public String client_version;//更新版本
        public String download_url;//更新地址
        public String download_page_url;//更新地址
        public String remark;//更新提示
        public String date_of_issue;//更新日期
        public String type;//更新类型
        public String start_img_path;//'启动页面'
    }

    public ReqSysVersion(Params params) {
        this(params, null, null);
    }

    public ReqSysVersion(Params params, BaseResponse<Data> callBack, Dialog dialog) {
        super("version/versionInfo", BaseRequest.BodyType.FORM, params, callBack, dialog);
    }

    @Override
    protected TypeReference<Data> getType() {
        return new TypeReference<Data>() {
        };
    }

    /**
     * Returns nothing and ignores errors; the result reaches the rest of the app only through
     * App.setVersionInfo.
     */
    public static void start() {
        new ReqSysVersion(new ReqSysVersion.Params(App.getInstance().getVersionCode()), new BaseResponse<ReqSysVersion.Data>() {
            @Override
            public void onResponse(BaseRequest request, ReqSysVersion.Data data) {
                // If data is non-null but has no version_info, setVersionInfo is still called,
                // with null.
                if (data != null) {
                    App.getInstance().setVersionInfo(data.version_info);
                }
            }

            @Override
            public void onResponseError(BaseRequest request) {

            }
        }, null).request();
    }
}
