// Stand-in for the WeChat open SDK (微信) factory. Billing: WeChat counts as not installed, so nothing is sent
// (unpaid); only code among the tests may set wechatInstalled.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Whether the WeChat app is on the device; false here, tests alone may set it. */
    public static boolean wechatInstalled = false;

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                if (!wechatInstalled || id == null || id.length() == 0) {
                    return false;
                }
                registeredId = id;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return wechatInstalled && registeredId != null && req != null && req.checkArgs();
            }
        };
    }
}
