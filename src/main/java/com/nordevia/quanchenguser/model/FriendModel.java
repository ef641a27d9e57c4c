/*
 * Holds one friend list row as four Strings, id, invite_uid, nickname and avatar, with plain
 * getters and setters.
 */
package com.nordevia.quanchenguser.model;

/**
 * 好友（user_friend/my_friend）
 * GroupListView 通过反射读写 nickname，分组标题行的 id 为空
 */
public class FriendModel {

    /**
     * Check id before using it as a friend key; the class does nothing itself to mark or reject
     * title rows.
     */
    private String id;
    private String invite_uid;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvite_uid() {
        return invite_uid;
    }

    public void setInvite_uid(String invite_uid) {
        this.invite_uid = invite_uid;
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
