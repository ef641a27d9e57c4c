/*
 * Holds one recommended store for the home page as strings with getters and setters. Unlike most
 * of the other store models it does not implement Serializable, so it cannot go through Java
 * serialization as they can.
 */
package com.nordevia.quanchenguser.model;

/*首页推荐商家
* */
public class RecommendationStoreModel {
    private String did;
    private String store_name;
    /**
     * The rating total is a String here, while StoreModel and HomeStoreModel hold it as a float.
     */
    private String fraction_total;
    private String logo_img;
    private String status;
    /**
     * `special` and contact_district are stored as given, with no format or checks.
     */
    private String special;
    private String contact_district;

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

    public String getContact_district() {
        return contact_district;
    }

    public void setContact_district(String contact_district) {
        this.contact_district = contact_district;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFraction_total() {
        return fraction_total;
    }

    public void setFraction_total(String fraction_total) {
        this.fraction_total = fraction_total;
    }
}
