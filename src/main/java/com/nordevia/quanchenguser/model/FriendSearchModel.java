/*
 * Holds one friend search hit with only an avatar and a phone number, both Strings with plain
 * getters and setters.
 */
package com.nordevia.quanchenguser.model;

/**
 * 好友搜索结果（user_friend/search_friends）
 */
public class FriendSearchModel {

    private String avatar;
    private String phone;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
