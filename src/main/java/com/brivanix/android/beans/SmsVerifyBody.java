/*
 * Request body checking an SMS code for a phone and an account; the three field names are the JSON
 * keys sent.
 */
package com.brivanix.android.beans;

/**
 * 验证短信验证码的 Body 请求数据
 */

@SuppressWarnings("WeakerAccess")
public class SmsVerifyBody {
    private String phone;
    private String code;
    private int accountId;

    public SmsVerifyBody(String phone, String code, int accountId) {
        this.phone = phone;
        this.code = code;
        this.accountId = accountId;
    }
}
