// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the served AAR's classes fail JVM
// bytecode verification.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI
{
    /** Registers the app with the WeChat client; false when that cannot be done. */
    boolean registerApp(String appId);

    /** Hands the request to the WeChat client; false when it was not sent. */
    boolean sendReq(PayReq req);
}
