/*
 * Request body for BlnService.postQuestion, holding the lecture the question belongs to, the
 * asking account and the question text. The constructor sets all three at once. The setters can
 * change them before the body is sent.
 */
package com.brivanix.android.beans;

/**
 * “提问”的 Body 请求数据
 */

@SuppressWarnings("WeakerAccess")
public class PostQuestionBody {
    private int lectureId;
    private int accountId;
    private String question;

    public PostQuestionBody(int lectureId, int accountId, String question) {
        this.lectureId = lectureId;
        this.accountId = accountId;
        this.question = question;
    }

    public int getLectureId() {
        return lectureId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
