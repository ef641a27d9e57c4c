/*
 * Serializable holder for one red packet list row: red_id, nickname, store name, avatar, time and
 * state. All are Strings with plain getters and setters.
 */
package com.nordevia.quanchenguser.model;

import java.io.Serializable;

/**
 * 红包（red/red_lists）
 * state: 0未领取 1已领取
 */
public class RedModel implements Serializable {

    /**
     * red_id is the only id field here, so it is what tells apart two rows with the same store,
     * nickname and time.
     */
    private String red_id;
    private String nickname;
    private String store_name;
    private String avatar;
    private String add_time;
    /**
     * state is compared as text: only "0" and "1" have a meaning, and null or any other value
     * matches neither.
     */
    private String state;

    public String getRed_id() {
        return red_id;
    }

    public void setRed_id(String red_id) {
        this.red_id = red_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
