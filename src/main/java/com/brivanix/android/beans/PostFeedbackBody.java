/*
 * Request body for BlnService.postFeedback, holding the account id and comment text; its setters
 * return this so a body can be built in one chained expression.
 */
package com.brivanix.android.beans;

/**
 * 用于发送反馈请求的请求体
 */

public class PostFeedbackBody {

    private int accountId;
    private String comment;

    public int getAccountId() {
        return accountId;
    }

    public PostFeedbackBody setAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public PostFeedbackBody setComment(String comment) {
        this.comment = comment;
        return this;
    }
}
