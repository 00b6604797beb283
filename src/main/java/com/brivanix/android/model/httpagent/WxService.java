/*
 * Retrofit interface for an OAuth authorization-code login, used in order. getLoginInfo trades the
 * app id, secret and code for an access token and open id. getUserInfo then sends those two to
 * fetch the profile as a WxUserBean, the same type BlnService.getUserInfo posts to the app server.
 */
package com.brivanix.android.model.httpagent;

import com.brivanix.android.beans.WxLoginBean;
import com.brivanix.android.beans.WxUserBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WxService {

    /**
     * 获取用户 access_token，及用户 openId 和用户 UnionId
     */
    @GET("oauth2/access_token?grant_type=authorization_code")
    Observable<WxLoginBean> getLoginInfo(@Query("appid") String appId,
                                         @Query("secret") String appSecret,
                                         @Query("code") String code);

    /**
     * 获取微信用户的基本信息
     */
    @GET("userinfo")
    Observable<WxUserBean> getUserInfo(@Query("access_token") String accessToken,
                                       @Query("openid") String openId);
}
