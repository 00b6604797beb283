/*
 * Request body for rating a lecture. It has no getters, so its field names are the JSON keys sent,
 * and renaming a field changes the request.
 */
package com.brivanix.android.beans;

/**
 * “评分、评论”的 Body 请求数据
 */

@SuppressWarnings("WeakerAccess")
public class PostCommentBody {
    private int lectureId;
    private int score;
    private String comment;
    private int accountId;

    public PostCommentBody(int lectureId, int score, String comment, int accountId) {
        this.lectureId = lectureId;
        this.score = score;
        this.comment = comment;
        this.accountId = accountId;
    }
}
