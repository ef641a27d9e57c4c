/*
 * Holds one friend's detail data: avatar, nickname, phone and five order and packet figures. All
 * are Strings with plain getters and setters, and none is converted or checked.
 */
package com.nordevia.quanchenguser.model;

/**
 * 好友详情（user_friend/friend_details）
 */
public class FriendInfoModel {

    private String avatar;
    private String nickname;
    private String phone;
    /**
     * order_total, order_amount and the packet fields are text, so parse them before adding or
     * comparing; as strings "100" sorts before "20", and a field that was never set is null, not
     * "0".
     */
    private String order_total;
    private String create_packets;
    private String packets;
    private String packets_total;
    private String order_amount;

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

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getCreate_packets() {
        return create_packets;
    }

    public void setCreate_packets(String create_packets) {
        this.create_packets = create_packets;
    }

    public String getPackets() {
        return packets;
    }

    public void setPackets(String packets) {
        this.packets = packets;
    }

    public String getPackets_total() {
        return packets_total;
    }

    public void setPackets_total(String packets_total) {
        this.packets_total = packets_total;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }
}
