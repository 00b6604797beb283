/*
 * Builds one Retrofit service for WeChat's web API and hands it out through a lazily created
 * singleton. The holder class delays construction until the first getInstance call.
 */
package com.brivanix.android.model;

import com.brivanix.android.BlnApp;
import com.brivanix.android.model.httpagent.WxService;

import retrofit2.Retrofit;

/**
 * 结合 Retrofit 访问微信网页接口的代理类
 */

public class WxAgent {

    /**
     * WeChat's web API base; the system property wx.base.url points it at another server.
     */
    public static final String WX_API_URL = "https://api.weixin.qq.com/sns/";

    private WxService service;

    private static class SingletonHolder {
        private static final WxAgent INSTANCE = new WxAgent();
    }

    public static WxAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public WxService getService() {
        return service;
    }

    /**
     * Runs once, so the base URL property is read only here; setting the property after the first
     * getInstance call has no effect.
     */
    private WxAgent() {
        // The conference API's Retrofit, with its client, converter and call adapter, on WeChat's base.
        Retrofit retrofit = BlnApp.getAppComponent().blnApiRetrofit().newBuilder()
                .baseUrl(System.getProperty("wx.base.url", WX_API_URL))
                .build();
        service = retrofit.create(WxService.class);
    }
}
