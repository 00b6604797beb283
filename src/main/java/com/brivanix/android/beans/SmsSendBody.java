/*
 * Request body asking for an SMS code for a phone on behalf of an account; the field names are the
 * JSON keys.
 */
package com.brivanix.android.beans;

/**
 * 请求短信验证码的 Body 请求数据
 */

@SuppressWarnings("WeakerAccess")
public class SmsSendBody {
    private String phone;
    private int accountId;

    public SmsSendBody(String phone, int accountId) {
        this.phone = phone;
        this.accountId = accountId;
    }
}
