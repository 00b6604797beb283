package com.brivanix.android.model;

import com.brivanix.android.BlnApp;
import com.brivanix.android.model.httpagent.WxService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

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

    private WxAgent() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wx.base.url", WX_API_URL))
                .client(BlnApp.getAppComponent().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(WxService.class);
    }
}
