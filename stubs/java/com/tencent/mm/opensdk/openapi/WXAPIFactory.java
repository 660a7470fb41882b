// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the served AAR's classes fail JVM
// bytecode verification. No WeChat client can be reached from here: nothing is registered or sent,
// so a WeChat payment never takes place (unpaid).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public final class WXAPIFactory
{
    private WXAPIFactory()
    {
    }

    public static IWXAPI createWXAPI(Context context, String appId)
    {
        return new IWXAPI()
        {
            @Override
            public boolean registerApp(String id)
            {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req)
            {
                return false;
            }
        };
    }
}
