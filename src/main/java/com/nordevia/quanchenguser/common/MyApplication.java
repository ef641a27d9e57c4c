/*
 * Sets up process-wide state when the app starts: the MyRequestQueue statics, the image loader,
 * one BaiduLocationService and the HXIMService. It also keeps a static list of activities so that
 * finishAllActivity can close them together.
 */
package com.nordevia.quanchenguser.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nordevia.quanchenguser.service.HXIMService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化网络队列、本地存储、图片加载、定位服务，并启动环信消息服务。
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, so getContext returns null until that has run.
     */
    private static Context context;
    /**
     * Activities registered with AddActivity, closed together by finishAllActivity.
     */
    private static List<Activity> activityList = new ArrayList<Activity>();
    public BaiduLocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // These fill the static fields of MyRequestQueue that every screen reads directly.
        MyRequestQueue.getInstance(context);
        MyRequestQueue.getSharedPreferences(context);
        MyRequestQueue.getACache(context);
        // Every launch of the process starts logged out.
        MyRequestQueue.setIsLogin(false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        locationService = new BaiduLocationService(context);
        startService(new Intent(this, HXIMService.class));
    }

    public static Context getContext() {
        return context;
    }

    public static void AddActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Activities that are already finishing are skipped, so an activity added twice is only
     * finished once. The list is then cleared so it drops its references.
     */
    public static void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
