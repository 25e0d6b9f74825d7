// Stand-in for the WeChat open SDK (微信) factory. Billing: WeChat counts as not installed, so nothing is sent
// (unpaid); only code among the tests may set wechatInstalled, and then WeChat pays and, as WeChat does, opens
// the app's <package>.wxapi.WXPayEntryActivity with the response.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Whether the WeChat app is on the device; false here, tests alone may set it. */
    public static boolean wechatInstalled = false;

    private static final String COMMAND = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ERR_STR = "_wxapi_baseresp_errstr";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredId;

            @Override
            public boolean registerApp(String id) {
                if (id == null || id.length() == 0) {
                    return false;
                }
                registeredId = id;
                return wechatInstalled;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!wechatInstalled || registeredId == null || req == null || !req.checkArgs()) {
                    return false;
                }
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(ERR_CODE, 0).putExtra(ERR_STR, "")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(COMMAND)) {
                    return false;
                }
                final int type = intent.getIntExtra(COMMAND, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
