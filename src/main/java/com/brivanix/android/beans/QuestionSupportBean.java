/*
 * Reply to supporting a question; only its message field is parsed.
 */
package com.brivanix.android.beans;

/**
 * “顶起”的结果，message 为 success 表示成功
 */

public class QuestionSupportBean {

    private String message;

    public String getMessage() {
        return message;
    }
}
