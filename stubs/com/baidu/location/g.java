// Stand-in for Baidu location's LocationClient (obfuscated name kept): hands on to Android's LocationManager
// (last known fix) and gives the result to the listeners on start.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up one fix per start: the newest last known Android location over the enabled providers,
 * reverse-geocoded only when needAddress is set. Unlike Baidu's SDK, it never requests a fresh
 * fix, does not repeat by scan span and does not convert to the coordinate type set.
 */
public class g {
    private final Context context;
    private final List<d_2> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private h option = new h();
    private volatile boolean started = false;

    public g(Context context) {
        this.context = context.getApplicationContext();
    }

    /** registerLocationListener */
    public void a(d_2 listener) {
        listeners.add(listener);
    }

    /** setLocOption */
    public void a(h option) {
        this.option = option;
    }

    /** start: one fix is looked up off the main thread and delivered on it. */
    public void a() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final c_2 fix = locate();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            for (d_2 l : new ArrayList<>(listeners)) {
                                l.a(fix);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** stop */
    public void b() {
        started = false;
    }

    private c_2 locate() {
        Location best = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    // 无定位权限: 该来源不可用
                }
            }
        }
        if (best == null) {
            return new c_2(Double.MIN_VALUE, Double.MIN_VALUE, null);
        }
        String address = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    address = list.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                address = null;
            }
        }
        return new c_2(best.getLatitude(), best.getLongitude(), address);
    }
}
