/*
 * Request body for supporting a question; with no getters, the field names are the JSON keys sent.
 */
package com.brivanix.android.beans;

/**
 * “顶起”的 Body 请求数据
 */

@SuppressWarnings("WeakerAccess")
public class QuestionSupportBody {
    private int questionId;
    private int accountId;

    public QuestionSupportBody(int questionId, int accountId) {
        this.questionId = questionId;
        this.accountId = accountId;
    }
}
