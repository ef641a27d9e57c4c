/*
 * Turns the bundled city asset into CityModel objects, each holding its DistrictModel list, and
 * matches a located district name against them. readCityList reads the whole asset into memory
 * before parsing. MateDistrict walks the returned list in order and writes the located district id
 * and the not-opened flag into StaticDataUtils.
 */
package com.nordevia.quanchenguser.Utils;

import android.content.Context;

import com.nordevia.quanchenguser.model.CityModel;
import com.nordevia.quanchenguser.model.DistrictModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市区县数据。开通的城市和区县随应用放在 assets/city.json：
 * [{area_id, area_name, child:[{area_id, area_name}]}]，
 * 第一个城市的第一个区县（黄山 屯溪区）是默认区域。
 */
public class CityUtils {

    public static List<CityModel> readCityList(Context context) {
        try {
            // The asset is copied in 4 KB chunks into a byte buffer and decoded as UTF-8 only
            // afterwards, so a multi-byte character split across chunks stays intact.
            InputStream in = context.getAssets().open("city.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            List<CityModel> cityList = new ArrayList<CityModel>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CityModel city = new CityModel();
                // getString and getJSONArray throw when a key is missing, and any such error
                // aborts the whole read as a RuntimeException, so one bad entry yields no list.
                city.setArea_id(obj.getString("area_id"));
                city.setArea_name(obj.getString("area_name"));
                JSONArray child = obj.getJSONArray("child");
                List<DistrictModel> districts = new ArrayList<DistrictModel>();
                for (int j = 0; j < child.length(); j++) {
                    DistrictModel district = new DistrictModel();
                    district.setArea_id(child.getJSONObject(j).getString("area_id"));
                    district.setArea_name(child.getJSONObject(j).getString("area_name"));
                    districts.add(district);
                }
                city.setChild(districts);
                cityList.add(city);
            }
            return cityList;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 用定位得到的区县名找城市和区县：key 1 为CityModel，key 2 为DistrictModel。
     * 同时记下定位的区县ID；找不到时该地区未开通（isNoOpened），返回默认区域。
     */
    public static Map<Integer, Object> MateDistrict(List<CityModel> cityList, String districtName) {
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        for (CityModel city : cityList) {
            for (DistrictModel district : city.getChild()) {
                // Names must match exactly, and the first match in city order, then district
                // order, wins. A null districtName never matches and falls through to the default.
                if (district.getArea_name().equals(districtName)) {
                    map.put(1, city);
                    map.put(2, district);
                    StaticDataUtils.setGPSdistrictID(district.getArea_id());
                    StaticDataUtils.setNoOpened(false);
                    return map;
                }
            }
        }
        StaticDataUtils.setGPSdistrictID(null);
        StaticDataUtils.setNoOpened(true);
        // The default is the first district of the first city; an empty city list or a first city
        // with no districts throws IndexOutOfBoundsException here.
        map.put(1, cityList.get(0));
        map.put(2, cityList.get(0).getChild().get(0));
        return map;
    }
}
