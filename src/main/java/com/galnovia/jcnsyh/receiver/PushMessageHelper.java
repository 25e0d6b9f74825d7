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

    // Splits "id-text" at the first hyphen into the id and the text to speak; without a hyphen the
    // text is empty.
    public static String[] splitPair(String data) {
        String[] pair = data.split("-", 2);
        return new String[]{pair[0], pair.length > 1 ? pair[1] : ""};
    }
}
