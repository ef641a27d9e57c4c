/*
 * Holds one ad record as plain strings with getters and setters. The fields are type, area ID,
 * picture, position flag, store ID and web URL. It implements Serializable, so it can be passed
 * through Java serialization.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/*广告信息
* */
public class AdInfoModel implements Serializable {
    /**
     * No setter validates anything, so any field may be null or empty.
     */
    private String type;
    private String area_id;   //所在地区ID
    private String picture; //图片
    /**
     * This is kept as a String rather than a boolean, so callers must compare against whatever
     * text the data source uses.
     */
    private String is_position; //是否位置地区的商铺
    private String store_id;
    private String web_url;

    public String getType() {return type;}

    public void setType(String type) {this.type = type;}

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIs_position() {
        return is_position;
    }

    public void setIs_position(String is_position) {
        this.is_position = is_position;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
