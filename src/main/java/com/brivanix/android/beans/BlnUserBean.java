/*
 * The signed-in account as parsed from the server's JSON. The tests read accountId to build
 * request bodies and nickName to match comment rows.
 */
package com.brivanix.android.beans;

/**
 * 本应用的用户信息（微信登录后由服务器返回）
 */

public class BlnUserBean {

    private int accountId;

    private String token;

    private String nickName;

    private String headImage;

    public int getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }
}
