// Stand-in for Huawei HMSAgent (华为推送): a token made once and kept; token and state reach the app's PushReceiver.
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public class HMSAgent {
    /** HMSAgent.AgentResultCode: success, and not initialised. */
    public static final int SUCCESS = 0;
    public static final int HMSAGENT_NO_INIT = -1000;

    private static Application app;

    public static boolean init(Application application) {
        app = application;
        return application != null;
    }

    /** HMSAgent.Push under its obfuscated name. */
    public static final class a_2 {
        /** getToken: the token goes to the app's PushReceiver.onToken. */
        public static void a(com.huawei.android.hms.agent.a.a.b_2 handler) {
            if (app == null) {
                handler.a(HMSAGENT_NO_INIT);
                return;
            }
            SharedPreferences sp = app.getSharedPreferences("hms_push_sdk", Context.MODE_PRIVATE);
            if (sp.getString("token", null) == null) {
                sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            handler.a(SUCCESS);
            app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, sp.getString("token", "").getBytes()));
        }

        /** getPushState: the state goes to the app's PushReceiver.onPushState. */
        public static void a(com.huawei.android.hms.agent.a.a.a_2 handler) {
            if (app == null) {
                handler.a(HMSAGENT_NO_INIT);
                return;
            }
            boolean hasToken = app.getSharedPreferences("hms_push_sdk", Context.MODE_PRIVATE).contains("token");
            handler.a(SUCCESS);
            app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_STATE).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_PUSH_STATE, hasToken));
        }
    }
}
