/*
 * Serializable holder for withdrawal account data: six string fields with plain getters and
 * setters and no checks, so any field stays null until it is set.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/**
 * 提现账户信息（pay_info/bank_info）
 */
public class AccountModel implements Serializable {

    /**
     * All fields are strings; none is parsed or validated here, so callers convert values
     * themselves.
     */
    private String true_name;
    private String bank_name;
    private String account;
    private String momney;
    private String alipay;
    private String uid;

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMomney() {
        return momney;
    }

    public void setMomney(String momney) {
        this.momney = momney;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
