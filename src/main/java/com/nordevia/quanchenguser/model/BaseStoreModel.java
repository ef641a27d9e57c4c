/*
 * Holds two text fields of a store, its name and category name, with plain getters and setters and
 * no checks, so either stays null until set.
 */
package com.nordevia.quanchenguser.model;

/**
 * 商家详情（store/shop_seller 的 info）
 */
public class BaseStoreModel {

    private String store_name;
    private String cate_name;

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
