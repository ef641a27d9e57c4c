/*
 * Holds one red-packet payout record as Serializable strings with getters and setters. It carries
 * the d_-prefixed fields along with nickname and avatar. No values are parsed.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/*红包支出
* */
public class RedDrawModel implements Serializable{
    /**
     * `id` is separate from d_rid and d_uid, and all three are plain strings with no check that
     * they refer to anything.
     */
    private String id;
    private String d_rid;
    private String d_uid;
    private String d_num;
    /**
     * d_money and d_total are amounts kept as text, so arithmetic needs parsing first.
     */
    private String d_money;
    private String d_total;
    private String d_status;
    /**
     * The time stays in whatever text form it arrives in. No date parsing happens here.
     */
    private String d_add_time;
    /**
     * nickname and avatar are stored as given and may be null.
     */
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getD_rid() {
        return d_rid;
    }

    public void setD_rid(String d_rid) {
        this.d_rid = d_rid;
    }

    public String getD_uid() {
        return d_uid;
    }

    public void setD_uid(String d_uid) {
        this.d_uid = d_uid;
    }

    public String getD_num() {
        return d_num;
    }

    public void setD_num(String d_num) {
        this.d_num = d_num;
    }

    public String getD_money() {
        return d_money;
    }

    public void setD_money(String d_money) {
        this.d_money = d_money;
    }

    public String getD_total() {
        return d_total;
    }

    public void setD_total(String d_total) {
        this.d_total = d_total;
    }

    public String getD_status() {
        return d_status;
    }

    public void setD_status(String d_status) {
        this.d_status = d_status;
    }

    public String getD_add_time() {
        return d_add_time;
    }

    public void setD_add_time(String d_add_time) {
        this.d_add_time = d_add_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
