/*
 * Holds one store review with the reviewer's avatar and nickname, the text, its time, a grade and
 * the reply with its time, through getters and setters only.
 */
package com.nordevia.quanchenguser.model;

/**
 * 商家评论（store/shop_comment）
 */
public class CommentModel {

    private String avatar;
    private String nickname;
    private String content;
    private String add_time;
    /**
     * grade is the only field that is not a String; as a float it reads as 0 when never set, so an
     * unset grade cannot be told from a real 0.
     */
    private float grade;
    /**
     * reply and reply_time stay null until set, which is how a review without a reply shows here.
     */
    private String reply;
    private String reply_time;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }
}
