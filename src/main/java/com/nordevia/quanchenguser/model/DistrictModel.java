/*
 * Serializable pair of area id and area name; DistrictPopMenu builds its list rows from area_name,
 * in the order the city's getChild() returns.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/**
 * 区域（县级），也是城市 CityModel 的父类
 */
public class DistrictModel implements Serializable {

    private String area_id;
    private String area_name;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
