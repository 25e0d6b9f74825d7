/*
 * Static helpers that start the vendor push clients. registerXiaomi registers with MiPush using
 * the app id and key from AppConfig2.AppNames. initHuawei initialises HMSAgent with the
 * application. The two Huawei request methods pass a callback that only logs the integer result
 * code it receives. None of these methods returns a value or stores state.
 */
package com.galnovia.jcnsyh.receiver;

import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.galnovia.jcnsyh.application.VtoBankApplication;
import com.galnovia.jcnsyh.utils.AppConfig2;

public class PushClientHelper {
    private static String logTag="";

    public static void registerXiaomi() {

        MiPushClient.registerPush(VtoBankApplication.getInstance2(), AppConfig2.AppNames.xiaomiAppId, AppConfig2.AppNames.xiaomiAppKey);
    }

    public static void initHuawei(){
        HMSAgent.init(VtoBankApplication.getInstance2());
    }

    public static void getHuaweiToken() {
        Log.i(logTag,"get token: begin");
        // The callback receives only a result code, which is logged under an empty tag.
        HMSAgent.a_2.a(new com.huawei.android.hms.agent.a.a.b_2(){

            @Override
            public void a(int rst) {
                Log.i(logTag,"get token: end" + " code=" + rst);
            }
        });
    }


    public static void getHuaweiPushState() {
        Log.i(logTag,"getPushState:begin");
        HMSAgent.a_2.a(new com.huawei.android.hms.agent.a.a.a_2(){

            @Override
            public void a(int rst) {
                Log.i(logTag,"getPushState:end" + " code=" + rst);
            }
        });
    }
}
