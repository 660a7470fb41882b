package com.nordeza.aishufa.utils;

import java.util.Map;

/**
 * What the web pay page hands to the app, and what Alipay hands back.
 */
public class AlipayUtil
{
    /**
     * The page's startPay argument: payType "Alipay" or "Weixin", the names of the page's
     * JavaScript functions to call with the result, and the order to pay.
     */
    public static class PayInfo
    {
        public String payType;
        public String onError;
        public String onResult;
        public PayParams payParams;
    }

    /** orderInfo is Alipay's order string; the other fields make WeChat's PayReq. */
    public static class PayParams
    {
        public String orderInfo;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String packageValue;
        public String sign;
    }

    /**
     * The map PayTask.payV2 returns; resultStatus "9000" means paid. All three fields go to the
     * page as JSON.
     */
    public static class PayResult
    {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(Map<String, String> rawResult)
        {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
            memo = rawResult.get("memo");
        }

        public String getResultStatus()
        {
            return resultStatus;
        }

        public String getResult()
        {
            return result;
        }
    }
}
