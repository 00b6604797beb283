/*
 * One lecture comment as parsed from JSON: its text, the writer's nickname and avatar, and when it
 * was made, all kept as strings.
 */
package com.brivanix.android.beans;

/**
 * 一条课程评论
 */

public class CommentBean {

    private String comment;

    private String nickname;

    private String avatar;

    private String createTime;

    public String getComment() {
        return comment;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreateTime() {
        return createTime;
    }
}
