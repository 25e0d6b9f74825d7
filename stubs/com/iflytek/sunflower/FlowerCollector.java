// Stand-in for the iFlytek (讯飞) usage statistics collector: counts events per id.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FlowerCollector {
    private static final Map<String, Integer> events = new HashMap<>();

    public static synchronized void onEvent(Context context, String eventId) {
        Integer n = events.get(eventId);
        events.put(eventId, n == null ? 1 : n + 1);
    }

    public static synchronized int getCount(String eventId) {
        Integer n = events.get(eventId);
        return n == null ? 0 : n;
    }
}
