/*
 * Holds one ranking row, avatar, money and nickname, as Strings; ordering rows by money needs
 * parsing first, because "9" sorts after "10" as text.
 */
package com.nordevia.quanchenguser.model;

/**
 * 排行榜
 */
public class RankModel {

    private String avatar;
    private String money;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
