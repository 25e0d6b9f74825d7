/*
 * Application subclass that, in the main process only, sets server addresses and flags in shared
 * static config, applies a stored test override, and starts storage, SDKs, push and crash
 * handling; every process also starts keep-alive and two services. Test mode is a JSON string
 * under the preference key MY_TEST_CONFIG, written by setConnectTest and read on the next launch
 * by loadTestConfig, which runs after initConstants so its address wins. Push registration picks a
 * vendor channel from the ROM type. A location callback writes coordinates and address into
 * AppState, limiting repeats of the same position to one update per 30 seconds.
 */
package com.galnovia.jcnsyh.application;

import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.c_2;
import com.baidu.location.d_2;
import com.baidu.location.g;
import com.baidu.location.h;
import com.igexin.sdk.PushManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galnovia.jcnsyh.base.actions.CommonAction;
import com.galnovia.jcnsyh.receiver.GeTuiIntentService;
import com.galnovia.jcnsyh.receiver.GeTuiPushService;
import com.galnovia.jcnsyh.receiver.PushClientHelper;
import com.galnovia.jcnsyh.uicommon.base.ui.BarService;
import com.galnovia.jcnsyh.utils.AppConfig2;
import com.galnovia.jcnsyh.utils.AppLogger;
import com.galnovia.jcnsyh.utils.AppState;
import com.galnovia.jcnsyh.utils.CrashHandler;
import com.galnovia.jcnsyh.utils.PhoneInfo;
import com.galnovia.jcnsyh.utils.PrefsUtils;
import com.galnovia.jcnsyh.utils.ScreenUtil;
import com.galnovia.jcnsyh.utils.storage.StorageInitializer;
import com.galnovia.jcnsyh.utils.http.ResponseCallback;
import com.galnovia.jcnsyh.utils.keepAlive.IntervalPlayMusicService;
import com.galnovia.jcnsyh.utils.keepAlive.KeepAliveHelper;
import com.galnovia.jcnsyh.utils.url.ServerUrls;
import com.galnovia.jcnsyh.utils.url.UrlUtils;

import org.json.JSONObject;

public class VtoBankApplication extends BaseApplication {

    private LocationCallback locationListener;
    private g locationClient;//百度定位

    /**
     * Set first in onCreate; getInstance2 throws until then.
     */
    private static VtoBankApplication instance2 = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;

        // The Application is created in every process of the app; comparing the process name with
        // the package name limits this block to the main process.
        if (ScreenUtil.getProcessName().equals(getPackageName())) {
            AppLogger.logAndroidInfo("Application start");
            AppLogger.logAndroidInfo("Application read config");
            // initConstants must run before loadTestConfig, which overwrites baseUrl and
            // fileBaseUrl when a test config is stored.
            initConstants();
            AppLogger.logAndroidInfo("Application read testConfig");
            loadTestConfig();
            AppLogger.logAndroidInfo("Application init fileStorage");
            StorageInitializer.init(instance2);
            AppLogger.logAndroidInfo("Application init thirdSDK");
            initThirdPartySdks();
            AppLogger.logAndroidInfo("Application init crashHandler");
            CrashHandler.getInstance().init(getApplicationContext());
            AppLogger.logAndroidInfo("Application deviceId=" + ScreenUtil.getDeviceId(instance2));
        }
        // These lines sit outside the process check, so they run in every process that creates the
        // Application.
        KeepAliveHelper.init(instance2);
        Intent intent=new Intent(instance2, IntervalPlayMusicService.class);
        startService(intent);
        startService(new Intent(this, BarService.class));
    }

    private void initConstants() {
        ServerUrls.baseUrl = "_http://www.bank.example/ifp" ;
        ServerUrls.fileBaseUrl = "_http://www.bank.example/weicore";

        // AppState.coordinates holds latitude at index 0 and longitude at index 1, as the location
        // callback writes them; both start at 0.
        AppState.coordinates[1] = 0;
        AppState.coordinates[0] = 0;

        AppConfig2.AppNames.appName = "示例银行";
        AppConfig2.ProxyConfig.debug = false;
        AppConfig2.ProxyConfig.useProxy = false;
        AppConfig2.ProxyConfig.logEnabled = true;
        AppConfig2.AppNames.xiaomiAppId = "YOUR_XIAOMI_APP_ID";
        AppConfig2.AppNames.xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";
        AppConfig2.APP_CODE = "ExampleAndroidApp";
        AppConfig2.bankCode = "EXAMPLE";
        AppConfig2.pushTag = "JG";
    }

    /**
     * 测试模式
     */
    private void loadTestConfig() {
        try {
            // An empty string means no test config is stored, and the addresses from initConstants
            // stay in place.
            String testConfigStr = PrefsUtils.getPref(VtoBankApplication.this, "MY_TEST_CONFIG", "").toString();
            if (!"".equals(testConfigStr)) {
                JSONObject testConfig = new JSONObject(testConfigStr);
                // The stored subUrl gets an underscore prefix, matching the form of the addresses
                // in initConstants; for example a subUrl of h/ifp gives _h/ifp, and cutting at the
                // last slash then gives _h/weicore for fileBaseUrl.
                ServerUrls.baseUrl = "_" + ResponseCallback.getString(testConfig, "subUrl");
                // 文件服务器与后台同主机（同 initConstants），随测试地址一起改
                ServerUrls.fileBaseUrl = ServerUrls.baseUrl.substring(0, ServerUrls.baseUrl.lastIndexOf('/')) + "/weicore";

                AppLogger.logAndroidInfo("测试模式开启");
                int isSave = ResponseCallback.getValue(0, testConfig, "save");
                // A save value of 1 deletes the stored config once it is applied, so the override
                // lasts for this launch only; any other value keeps it for later launches.
                if (isSave == 1) {
                    PrefsUtils.removePref(VtoBankApplication.this, "MY_TEST_CONFIG");
                }

            }
        } catch (Exception e) {
            // If the stored string is not valid JSON, the constructor throws before any address
            // changes, and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 连接测试开关：打开时把当前服务地址存为测试配置，以后每次启动由 loadTestConfig 读取；
     * 关闭时删除测试配置，重启后回到 initConstants 的正式地址。
     */
    public static void setConnectTest(boolean open) {
        if (open) {
            try {
                JSONObject testConfig = new JSONObject();
                // The address active at the moment the switch is opened is what later launches
                // will restore.
                testConfig.put("subUrl", UrlUtils.plain(ServerUrls.baseUrl));
                // getInstance2 throws if the Application has not been created yet; that exception
                // is caught here as well.
                PrefsUtils.putPref(getInstance2(), "MY_TEST_CONFIG", testConfig.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PrefsUtils.removePref(getInstance2(), "MY_TEST_CONFIG");
        }
    }

    private void initThirdPartySdks() {
        String wxSdkId = ScreenUtil.getMetaData("WX_APPID");
        AppLogger.logAndroidInfo("Application WX_SDK=" + wxSdkId);
        // registerApp uses the same id, read from the WX_APPID meta-data entry, that created the
        // API object.
        AppConfig2.wxApi = WXAPIFactory.createWXAPI(this, wxSdkId, false);
        AppConfig2.wxApi.registerApp(wxSdkId);

        // HUAWEI and XIAOMI, compared ignoring case, set both platform and pushChannel and start
        // that vendor's client; any other ROM type only sets platform and leaves pushChannel
        // unchanged.
        if ("HUAWEI".equalsIgnoreCase(PhoneInfo.getRomType())) {
            AppLogger.logAndroidInfo("phone is HuaweiOS");
            AppConfig2.AppNames.platform = "HUAWEI";
            AppConfig2.pushChannel = "HUAWEI";
            PushClientHelper.initHuawei();
        } else if ("XIAOMI".equalsIgnoreCase(PhoneInfo.getRomType())) {
            AppLogger.logAndroidInfo("phone is XiaomiOS");
            AppConfig2.AppNames.platform = "XIAOMI";
            AppConfig2.pushChannel = "XIAOMI";
            PushClientHelper.registerXiaomi();
        } else {
            AppConfig2.AppNames.platform = PhoneInfo.getRomType();
            AppLogger.logAndroidInfo("phone is " + AppConfig2.AppNames.platform);
        }
        initDeviceInfo();
        //个推
        PushManager.getInstance().initialize(instance2, GeTuiPushService.class);
        // 注册第三方推送 接口
        PushManager.getInstance().registerPushIntentService(instance2, GeTuiIntentService.class);
        //百度定位
        getInstance2().startLocation();

        //极光推送配置部分
        AppLogger.logAndroidInfo("Application init JPush");
        // JPush debug output follows the same debug flag that initConstants set.
        JPushInterface.setDebugMode(AppConfig2.ProxyConfig.debug);
        JPushInterface.init(this);
        AppConfig2.registrationId = JPushInterface.getRegistrationID(this);

        // A null ID is read once more; it can still be null afterwards, and the value is logged
        // either way.
        if (AppConfig2.registrationId == null) {
            AppConfig2.registrationId = JPushInterface.getRegistrationID(this);
        }
        AppLogger.logAndroidInfo("Application RegistrationId=" + AppConfig2.registrationId);

        //腾讯信鸽 推送配置
        String XmAppId = ScreenUtil.getMetaData("XIAOMI_APPID");
        String XmAppKey = ScreenUtil.getMetaData("XIAOMI_APPKEY");
        // Each vendor's id and key go to the XG config only when its app-id meta-data is
        // non-empty; the key itself is not checked.
        if (XmAppId != null && !XmAppId.equals("")) {
            XGPushConfig.setMiPushAppId(this, XmAppId);
            XGPushConfig.setMiPushAppKey(this, XmAppKey);
            AppLogger.logAndroidInfo("Application XIAOMI_APPID=" + XmAppId);
        }

        String MzAppId = ScreenUtil.getMetaData("MEIZU_APPID");
        String MzAppKey = ScreenUtil.getMetaData("MEIZU_APPKEY");
        if (MzAppId != null && !MzAppId.equals("")) {
            XGPushConfig.setMzPushAppId(this, MzAppId);
            XGPushConfig.setMzPushAppKey(this, MzAppKey);
            AppLogger.logAndroidInfo("Application MEIZU_APPID=" + MzAppId);
        }
        XGPushConfig.enableOtherPush(this, true);
        XGPushConfig.enableDebug(this, AppConfig2.ProxyConfig.debug);
        XGPushConfig.setHuaweiDebug(AppConfig2.ProxyConfig.debug);
        // The registration result arrives later through this callback, after onCreate has moved
        // on.
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
                // Concatenating with an empty string turns the token into text, so a null token is
                // stored as the string null; the CommonAction reset then runs after every
                // successful registration.
                AppConfig2.deviceToken = data + "";
                CommonAction.getInstance().reset();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // The vendor client is started again according to pushChannel, which was set earlier from
        // the ROM type; for HUAWEI the token is also requested.
        if ("HUAWEI".equalsIgnoreCase(AppConfig2.pushChannel)) {
            PushClientHelper.initHuawei();
            PushClientHelper.getHuaweiToken();
        } else if ("XIAOMI".equalsIgnoreCase(AppConfig2.pushChannel)) {
            PushClientHelper.registerXiaomi();
        }
    }

    /**
     * 各个机型及其相关信息
     */
    private void initDeviceInfo() {
        AppLogger.logAndroidInfo("手机厂商：" + PhoneInfo.getManufacturer());
        AppLogger.logAndroidInfo("手机型号：" + PhoneInfo.getSystemModel());
        AppLogger.logAndroidInfo("手机当前系统语言：" + PhoneInfo.getSystemLanguage());
        AppLogger.logAndroidInfo("Android系统版本号：" + PhoneInfo.getSystemVersion());
        AppConfig2.AppNames.manufacturer = PhoneInfo.getManufacturer();
        AppConfig2.AppNames.osVersion = PhoneInfo.getSystemVersion();
        // extraInfo is reset to empty on every launch.
        AppConfig2.AppNames.extraInfo = "";
    }

    // 程序实例
    public static VtoBankApplication getInstance2() {
        // Throws until onCreate has stored the instance, so static callers such as setConnectTest
        // fail at once before then.
        if (instance2 == null) {
            throw new UnsupportedOperationException("[VtoBankApplication] instance is null.");
        }

        return instance2;
    }

    public void startLocation() {
        // Each call builds a new client and a new callback, so the callback's 30-second timer
        // starts again from 0.
        locationClient = new g(getApplicationContext());
        locationListener = new LocationCallback();
        locationClient.a(locationListener);

        h option = new h();
        option.a(h.a_2.Hight_Accuracy);//高精度定位模式
        option.a("bd09ll");//设置返回经纬度坐标类型
        option.a(1000);//设置发起定位请求的间隔
        option.a(true);
        locationClient.a(option);
        locationClient.a();

        AppLogger.warnTagged("my location", "start");
        // locating is set after the client has been started and is cleared by stopLocation.
        AppState.locating = true;
    }

    public void stopLocation() {
        // Needs a prior startLocation, because locationClient is only assigned there.
        locationClient.b();
        AppState.locating = false;
    }

    public class LocationCallback implements d_2 {
        /**
         * Starts at 0, so the first fix always passes the 30-second test below.
         */
        private long lastUpdateTime = 0;

        @Override
        public void a(c_2 bdLocation) {
            // 满足任一条件时停止定位
            if (ScreenUtil.isLocationServiceDisabled(instance2) || ScreenUtil.isLocationPermissionDenied(instance2)) {
                stopLocation();
                AppState.locating = false;
                AppLogger.warnTagged("my location", "stop");
                return;
            }
            // lat and lon both stay 0 unless the fix is non-null and neither d() nor e() returns
            // Double.MIN_VALUE; Double.MIN_VALUE from e() alone still leaves both at 0.
            double lat = 0;
            double lon = 0;
            if (bdLocation != null && bdLocation.d() != Double.MIN_VALUE) {
                if (bdLocation.e() == Double.MIN_VALUE)
                    lon = 0;
                else {
                    lat = bdLocation.d();
                    lon = bdLocation.e();
                }
            } else {
                lat = 0;
                lon = 0;
            }
            // 判断位置是否改变，以及间隔是否大于30秒
            if (AppState.coordinates[0] != lat || AppState.coordinates[1] != lon || (System.currentTimeMillis() - lastUpdateTime > 30000)) {
                lastUpdateTime = System.currentTimeMillis();
                // 是否需要更新地址信息
                if (bdLocation != null && bdLocation.k() != null) {
                    // Only a fix that carries an address replaces it; a fix without one keeps the
                    // last known address.
                    if (!bdLocation.k().equals(AppState.address)) {
                        AppState.address = bdLocation.k();
                    }
                    AppLogger.warnTagged("my location", "lat=" + lat + ";lon=" + lon);
                    AppLogger.warnTagged("my location", "baiduAddress=" + AppState.address);
                }
                // Coordinates are written even when the fix has no address, and a lost fix writes
                // 0,0 over the last known position.
                AppState.coordinates[0] = lat;
                AppState.coordinates[1] = lon;
            }
        }


    }
}
