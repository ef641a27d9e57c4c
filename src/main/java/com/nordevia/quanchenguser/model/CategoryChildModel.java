/*
 * Serializable holder for one seller category: id, parent id, name and sort position, all kept as
 * Strings with plain getters and setters.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/**
 * 商家分类（store/seller_category）
 */
public class CategoryChildModel implements Serializable {

    private String id;
    private String pid;
    private String cate_name;
    /**
     * sort_order is text, so comparing two values as strings puts "10" before "9"; parse it first
     * to sort by number.
     */
    private String sort_order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
