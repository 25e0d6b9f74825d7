package com.galnovia.jcnsyh.receiver;

import java.util.ArrayList;

public class PushMessageHelper {

    static ArrayList<String> recentIds = new ArrayList<>(300);
    static Object lock = new Object();

    // Remembers the last 300 message ids; true only the first time an id is seen.
    public static boolean markSeen(String id) {
        boolean result = false;
        synchronized (lock) {
            if (recentIds.size() > 299) {
                recentIds.remove(0);
            }
            if (!recentIds.contains(id)) {
                result = recentIds.add(id);
            }
        }
        return result;
    }

    // Splits "id-text" into the id and the text to speak.
    public static String[] splitPair(String data) {

        return new String[]{data.split("-")[0], data.split("-")[1]};
    }
}
