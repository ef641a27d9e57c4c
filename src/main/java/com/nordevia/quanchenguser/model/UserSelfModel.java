/*
 * Holds the data for the user's own page in twelve String fields: counters, momney, intive_code,
 * avatar, nickname, phone, qr_url, and a title and content pair. Each has a plain getter and
 * setter. No field is converted or checked, so readers get exactly the text that was set, or null.
 */
package com.nordevia.quanchenguser.model;

/**
 * 我的页面用户信息（user_info/user_shop）
 */
public class UserSelfModel {

    /**
     * The *_total counters are text: show them as they are, but parse them before any arithmetic;
     * a counter that was never set is null, not "0".
     */
    private String follow_total;
    private String intive_code;
    private String avatar;
    private String nickname;
    private String phone;
    /**
     * momney is also a numeric string; for example "12.50" has to be parsed to 12.5 before it is
     * compared with another number.
     */
    private String momney;
    private String task_total;
    private String packets_total;
    private String friends_total;
    private String qr_url;
    /**
     * title and content are independent text fields with no tie to the counters, and both stay
     * null until set.
     */
    private String title;
    private String content;

    public String getFollow_total() {
        return follow_total;
    }

    public void setFollow_total(String follow_total) {
        this.follow_total = follow_total;
    }

    public String getIntive_code() {
        return intive_code;
    }

    public void setIntive_code(String intive_code) {
        this.intive_code = intive_code;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMomney() {
        return momney;
    }

    public void setMomney(String momney) {
        this.momney = momney;
    }

    public String getTask_total() {
        return task_total;
    }

    public void setTask_total(String task_total) {
        this.task_total = task_total;
    }

    public String getPackets_total() {
        return packets_total;
    }

    public void setPackets_total(String packets_total) {
        this.packets_total = packets_total;
    }

    public String getFriends_total() {
        return friends_total;
    }

    public void setFriends_total(String friends_total) {
        this.friends_total = friends_total;
    }

    public String getQr_url() {
        return qr_url;
    }

    public void setQr_url(String qr_url) {
        this.qr_url = qr_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
