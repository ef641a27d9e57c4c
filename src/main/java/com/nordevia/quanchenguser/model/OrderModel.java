/*
 * Holds one order list row: id, store logo and name, pay time, total fee and the two status codes.
 * All are Strings with plain getters and setters.
 */
package com.nordevia.quanchenguser.model;

/**
 * 订单（user_order/order_lists）
 * status: 0未支付 1已支付; state: 0未评价 1已评价
 */
public class OrderModel {

    private String id;
    private String logo_img;
    private String store_name;
    private String pay_time;
    /**
     * fee_total is text, so parse it before summing or comparing; "100.00" sorts before "20.00" as
     * a string.
     */
    private String fee_total;
    /**
     * status and state are separate flags held as text, so test them with equals("1") and the
     * like; a null value matches no code.
     */
    private String status;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getFee_total() {
        return fee_total;
    }

    public void setFee_total(String fee_total) {
        this.fee_total = fee_total;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
