/*
 * Holds one favourited store as Serializable strings with getters and setters. The fields are ID,
 * name, logo, discount, two rating values, follower count and category name. Nothing is parsed or
 * checked.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/*收藏门店
* */
public class CollectionStoreModel implements Serializable {
private String did;
private String store_name;
private String logo_img;
/**
 * The discount is stored as text, so any arithmetic needs parsing by the caller.
 */
private String discount;
private String fraction_num;
/**
 * This is a String here, but HomeStoreModel and StoreModel hold fraction_total as a float.
 * Converting between the models needs an explicit parse.
 */
private String fraction_total;
/**
 * The follower count is kept as a String, not a number.
 */
private String follow_total;
private String cate_name;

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

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFraction_num() {
        return fraction_num;
    }

    public void setFraction_num(String fraction_num) {
        this.fraction_num = fraction_num;
    }

    public String getFraction_total() {
        return fraction_total;
    }

    public void setFraction_total(String fraction_total) {
        this.fraction_total = fraction_total;
    }

    public String getFollow_total() {
        return follow_total;
    }

    public void setFollow_total(String follow_total) {
        this.follow_total = follow_total;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
