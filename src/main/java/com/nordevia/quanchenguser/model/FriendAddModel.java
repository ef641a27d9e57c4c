/*
 * Holds one friend request as three Strings, the requester's avatar, nickname and invite_uid, with
 * plain getters and setters and no checks.
 */
package com.nordevia.quanchenguser.model;

/**
 * 好友申请（user_friend/get_agree_friend）
 */
public class FriendAddModel {

    private String avatar;
    private String nickname;
    private String invite_uid;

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

    public String getInvite_uid() {
        return invite_uid;
    }

    public void setInvite_uid(String invite_uid) {
        this.invite_uid = invite_uid;
    }
}
