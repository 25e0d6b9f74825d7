// Stand-in for the GeTui (个推) SDK PushManager: keeps a client id and hands it to the app's GTIntentService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;
    private boolean initialized = false;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service; a client id is made once per device and kept. */
    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        // This stub makes the client id on the device at random, while the SDK gets its client id
        // from the GeTui servers.
        if (sp.getString("clientid", null) == null) {
            sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        initialized = true;
        context.startService(new Intent(context, userServiceClass));
        deliverClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        deliverClientId(context);
    }

    public String getClientid(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_sdk", Context.MODE_PRIVATE)
                .getString("clientid", null);
    }

    private void deliverClientId(Context context) {
        if (initialized && intentService != null) {
            String cid = getClientid(context);
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
            // This stub always reports the online state as true, with no connection behind it.
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_ONLINE_STATE)
                    .putExtra(GTIntentService.EXTRA_ONLINE, true));
        }
    }
}
