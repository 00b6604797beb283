/*
 * WeChat user profile with no getters. Gson reads and writes it under WeChat's own key names,
 * which SerializedName sets.
 */
package com.brivanix.android.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 微信 userinfo 的返回数据，原样提交给本应用的服务器登录
 */

public class WxUserBean {

    @SerializedName("openid")
    private String openId;

    @SerializedName("unionid")
    private String unionId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("headimgurl")
    private String headImgUrl;
}
