/*
 * Wraps one Baidu LocationClient: listeners are registered on it, an option is applied through
 * setLocationOption, and start and stop run it.
 */
package com.nordevia.quanchenguser.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务，整个应用共用一个（由 MyApplication 创建）。
 */
public class BaiduLocationService {
    private LocationClient client;
    private LocationClientOption mOption;

    public BaiduLocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * Takes effect on the next start(), so a running client is stopped first.
     */
    public void setLocationOption(LocationClientOption option) {
        if (client.isStarted()) {
            client.stop();
        }
        // The caller must call start() again afterwards, because a running client was stopped
        // above.
        client.setLocOption(option);
    }

    /**
     * 单次高精度定位，百度经纬度，需要地址（城市、区县）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached, so every caller gets the same option object and any change made
        // to it is shared.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mOption.setCoorType("bd09ll");
            // A scan span of 0 asks for one fix per start() rather than periodic updates.
            mOption.setScanSpan(0);
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
