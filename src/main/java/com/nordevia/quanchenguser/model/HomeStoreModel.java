/*
 * Holds one nearby store as a Serializable record with getters and setters. It carries ID, name,
 * address, map coordinates, logo, category ID, status, rating values, follower count and distance.
 * Every field is a String except fraction_total, which is a float. Values are stored as given,
 * with no parsing or range checks.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/*附近店铺
* */
public class HomeStoreModel implements Serializable {
    private String did;           //商铺ID
 private String store_name;    //商铺名
 private String address;   //商铺地址
 /**
  * Both map coordinates are strings, so they must be parsed before use as numbers, for example
  * with a map or distance calculation.
  */
 private String map_x;
 private String map_y;
 private String logo_img;         //logo图片
 private String category_cid;        //店铺分类ID
 /**
  * The status text is kept exactly as received. No set of allowed values is enforced.
  */
 private String status;        //店铺状态
 private String fraction_num;
 private String follow_total;
 /**
  * The distance is already a string. No unit or formatting is applied here.
  */
 private String distance;        //距离
/**
 * This is the only numeric field. It defaults to 0.0f until set, so an unset rating reads as zero,
 * not null.
 */
private float fraction_total;

    public float getFraction_total() {
        return fraction_total;
    }

    public void setFraction_total(float fraction_total) {
        this.fraction_total = fraction_total;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMap_x() {
        return map_x;
    }

    public void setMap_x(String map_x) {
        this.map_x = map_x;
    }

    public String getMap_y() {
        return map_y;
    }

    public void setMap_y(String map_y) {
        this.map_y = map_y;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }

    public String getCategory_cid() {
        return category_cid;
    }

    public void setCategory_cid(String category_cid) {
        this.category_cid = category_cid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFraction_num() {
        return fraction_num;
    }

    public void setFraction_num(String fraction_num) {
        this.fraction_num = fraction_num;
    }

    public String getFollow_total() {
        return follow_total;
    }

    public void setFollow_total(String follow_total) {
        this.follow_total = follow_total;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
