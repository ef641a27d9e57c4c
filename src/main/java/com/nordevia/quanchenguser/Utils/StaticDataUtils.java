/*
 * Holds the app's current selections in static fields and mirrors the persistent ones into
 * MyRequestQueue.aCache. The city and district getters resolve lazily in three steps: memory, then
 * the cache, then the default. A setter updates memory and writes the cache, and a null value
 * removes the key. The current store, the GPS district id and the not-opened flag live only in
 * memory.
 */
package com.nordevia.quanchenguser.Utils;

import com.nordevia.quanchenguser.common.MyApplication;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.model.BaseStoreModel;
import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;
import com.nordevia.quanchenguser.model.HomeStoreModel;

import java.io.Serializable;
import java.util.List;

/**
 * 全局数据：城市列表、当前城市和区县、首页店铺列表、当前店铺、定位区县。
 * 城市列表第一次用时从 assets/city.json 读取。当前城市、区县和首页店铺列表
 * 同时保存到ACache（cityList、cityModel、districtModel、districtid、storeList），
 * 还没有时从ACache取，ACache也没有时用默认区域（黄山 屯溪区）。
 */
public class StaticDataUtils {
    private static List<CityModel> cityModelList;
    private static CityModel cityModel;
    private static DistrictModel districtModel;
    private static List<HomeStoreModel> homeStoreModelList;
    private static BaseStoreModel baseStoreModel;
    private static String GPSdistrictID;
    private static boolean noOpened;

    public static List<CityModel> getCityModelList() {
        if (cityModelList == null) {
            // This throws a RuntimeException if city.json cannot be read or parsed.
            setCityModelList(CityUtils.readCityList(MyApplication.getContext()));
        }
        return cityModelList;
    }

    public static void setCityModelList(List<CityModel> list) {
        cityModelList = list;
        // The cast requires a Serializable list, which readCityList's ArrayList is; a list that is
        // not serializable fails with ClassCastException.
        save("cityList", (Serializable) list);
    }

    public static CityModel getCityModel() {
        if (cityModel == null) {
            // getAsObject gives null for a missing, expired or unreadable entry, which then falls
            // through to the default below.
            cityModel = (CityModel) MyRequestQueue.aCache.getAsObject("cityModel");
        }
        if (cityModel == null) {
            setCityModel(getCityModelList().get(0));
        }
        return cityModel;
    }

    public static void setCityModel(CityModel model) {
        cityModel = model;
        save("cityModel", model);
    }

    public static DistrictModel getDistrictModel() {
        if (districtModel == null) {
            districtModel = (DistrictModel) MyRequestQueue.aCache.getAsObject("districtModel");
        }
        if (districtModel == null) {
            // The default district is the first one of the current city, and that city may itself
            // have come from the cache or from the default.
            setDistrictModel(getCityModel().getChild().get(0));
        }
        return districtModel;
    }

    public static void setDistrictModel(DistrictModel model) {
        districtModel = model;
        save("districtModel", model);
        // The id is also kept as plain text, readable with getAsString; a null model removes both
        // keys.
        save("districtid", model == null ? null : model.getArea_id());
    }

    public static List<HomeStoreModel> getHomeStoreModelList() {
        return homeStoreModelList;
    }

    public static void setHomeStoreModelList(List<HomeStoreModel> list) {
        homeStoreModelList = list;
        save("storeList", (Serializable) list);
    }

    public static BaseStoreModel getBaseStoreModel() {
        return baseStoreModel;
    }

    public static void setBaseStoreModel(BaseStoreModel model) {
        baseStoreModel = model;
    }

    /** 定位所在区县的ID（CityUtils.MateDistrict记下），没有定位或未开通时为null */
    public static String getGPSdistrictID() {
        return GPSdistrictID;
    }

    public static void setGPSdistrictID(String id) {
        GPSdistrictID = id;
    }

    /** 定位所在地区是否未开通 */
    public static boolean isNoOpened() {
        return noOpened;
    }

    public static void setNoOpened(boolean b) {
        noOpened = b;
    }

    private static void save(String key, Serializable value) {
        if (value == null) {
            MyRequestQueue.aCache.remove(key);
        } else if (value instanceof String) {
            // Strings go through put(String, String), so they are stored as UTF-8 text rather than
            // by Java serialization.
            MyRequestQueue.aCache.put(key, (String) value);
        } else {
            MyRequestQueue.aCache.put(key, value);
        }
    }
}
