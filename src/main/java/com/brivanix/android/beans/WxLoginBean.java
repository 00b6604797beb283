/*
 * Token reply parsed from WeChat's web API. SerializedName maps the snake-case keys access_token
 * and openid to the Java fields.
 */
package com.brivanix.android.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 微信 oauth2/access_token 的返回数据
 */

public class WxLoginBean {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("openid")
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
