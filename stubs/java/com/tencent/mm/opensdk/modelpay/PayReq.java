// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the served AAR's classes fail JVM
// bytecode verification. A payment request, as the merchant server signed it.
package com.tencent.mm.opensdk.modelpay;

public class PayReq
{
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
