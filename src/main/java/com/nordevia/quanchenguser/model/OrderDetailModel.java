/*
 * Holds one order's details as a Serializable set of strings with getters and setters. It covers
 * store, order number, amounts, payment mode and time, plus fee total, status and phone. Every
 * amount is text, so sums and comparisons need parsing by the caller.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

public class OrderDetailModel implements Serializable {
//    "store_name":  商户名
//            "logo_img":商家图标
//            "order_sn":  订单号
//            "shifu": 实付钱数
//            "youhui": 优惠钱数
//            "zhekou": 折扣钱数
//            "pay_mode":  支付方式
//            "order_time":  支付时间
//            "no_dis_momney":  未优惠的钱

    private String store_name;
    /**
     * The field names match the keys listed above, including the spelling of no_dis_momney.
     * Renaming a field therefore changes both the accessor names and that match.
     */
    private String order_sn;
    private String logo_img;
    /**
     * shifu, youhui and zhekou are money values held as strings. No relation between them, such as
     * a paid amount equal to the original minus discounts, is computed or checked here.
     */
    private String shifu;
    private String youhui;
    private String zhekou;
    private String pay_mode;
    private String order_time;
    private String no_dis_momney;
    /**
     * fee_total, status and phone have no entry in the key list above.
     */
    private String fee_total;
    private String status;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(String logo_img) {
        this.logo_img = logo_img;
    }

    public String getFee_total() {
        return fee_total;
    }

    public void setFee_total(String fee_total) {
        this.fee_total = fee_total;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getNo_dis_momney() {
        return no_dis_momney;
    }

    public void setNo_dis_momney(String no_dis_momney) {
        this.no_dis_momney = no_dis_momney;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShifu() {
        return shifu;
    }

    public void setShifu(String shifu) {
        this.shifu = shifu;
    }

    public String getYouhui() {
        return youhui;
    }

    public void setYouhui(String youhui) {
        this.youhui = youhui;
    }

    public String getZhekou() {
        return zhekou;
    }

    public void setZhekou(String zhekou) {
        this.zhekou = zhekou;
    }
}
