/*
 * Stand-in for the Baidu location SDK, which no registry serves: a device whose position is set
 * like an emulator's GPS, through the Java system properties
 *   baidu.location.latitude, baidu.location.longitude (decimal degrees),
 *   baidu.location.city, baidu.location.district, baidu.location.addr (optional).
 * start() (when not started) and requestLocation() report one fix to the registered listeners on
 * the main thread: loc type 161 (network fix) with those values, or 167 (server error, no fix)
 * when latitude or longitude is not set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        main.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentFix();
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation currentFix() {
        String lat = System.getProperty("baidu.location.latitude");
        String lng = System.getProperty("baidu.location.longitude");
        if (lat == null || lng == null) {
            return new BDLocation(BDLocation.TypeServerError, 0.0, 0.0, null, null, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat),
                Double.parseDouble(lng), System.getProperty("baidu.location.city"),
                System.getProperty("baidu.location.district"),
                System.getProperty("baidu.location.addr"));
    }
}
