/*
 * Turns scanned QR text into a Bundle whose QR_TYPE marks one of four recognised kinds, each with
 * one query parameter copied under its own key. Kinds are tested in a fixed order by substring
 * match on the whole text, and the first marker found wins. Unrecognised text keeps QR_TYPE -1
 * with no other keys.
 */
package com.galnovia.jcnsyh.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class QrBundleParser {

    public static Bundle parseQrBundle(String content) {
        Bundle bundle = new Bundle();
        // The default of -1 also covers null or empty content.
        bundle.putInt("QR_TYPE", -1);
        if (content == null || content.equals("")) return bundle;
        Map<String, String> params = parseQueryParams(content);
        if (content.contains("shopQrCode")) {
            bundle.putInt("QR_TYPE", 1);
            // A missing parameter stores null under the key.
            bundle.putString("code", params.get("code"));
        } else if (content.contains("scanVipQrCodeId")) {
            bundle.putInt("QR_TYPE", 2);
            bundle.putString("vipQrCodeId", params.get("vipQrCodeId"));
        } else if (content.contains("shopConsumption")) {
            bundle.putInt("QR_TYPE", 3);
            bundle.putString("usePassword", params.get("usePassword"));
        } else if (content.contains("marketingtShopVipCard")) {
            bundle.putInt("QR_TYPE", 4);
            bundle.putString("cardCode", params.get("cardCode"));
        }
        return bundle;
    }

    private static Map<String, String> parseQueryParams(String content) {
        Map<String, String> params = new HashMap<>();
        try {
            // Example: shopQrCode?code=AB12&flag gives code=AB12, with flag mapped to empty. Text
            // with no ?, or with ? at index 0, yields no parameters. Values are not URL-decoded,
            // pairs with more than one = are dropped, and a repeated key keeps its last value.
            int index = content.indexOf("?");
            if (index > 0) {
                String param = content.substring(index + 1);
                String[] paramsArray = param.split("&");
                for (int i = 0; i < paramsArray.length; i++) {
                    String[] kv = paramsArray[i].split("=");
                    if (kv.length == 2) {
                        params.put(kv[0], kv[1]);
                    } else if (kv.length == 1) {
                        params.put(kv[0], "");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("参数转换异常");
        }
        return params;
    }

}
