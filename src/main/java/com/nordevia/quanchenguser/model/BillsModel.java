/*
 * Holds one bill row in five String fields with getters and setters; codes and amounts are kept as
 * text with no checks or conversion.
 */
package com.nordevia.quanchenguser.model;

/**
 * 账单（cash/bills）
 * type: 1充值 2提现; status: 0失败 1成功 3等待到账; pay_mode: 1支付宝 2微信 3银行卡
 */
public class BillsModel {

    private String pay_mode;
    private String add_time;
    /**
     * momney is text, so parse it before any arithmetic; it stays null until set.
     */
    private String momney;
    private String type;
    private String status;

    public String getPay_mode() {
        return pay_mode;
    }

    public void setPay_mode(String pay_mode) {
        this.pay_mode = pay_mode;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getMomney() {
        return momney;
    }

    public void setMomney(String momney) {
        this.momney = momney;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
