/*
 * Lazily creates one shared BlnService from the Retrofit instance supplied by the app's Dagger
 * component. The holder class defers construction until the first getInstance call. That call must
 * come after BlnApp.onCreate, since the component is null before then.
 */
package com.brivanix.android.model;

import com.brivanix.android.BlnApp;
import com.brivanix.android.model.httpagent.BlnService;

import retrofit2.Retrofit;

/**
 * 结合 Retrofit 处理网络请求的代理类，向外提供所需的数据
 */

public class BlnAgent {

    private BlnService blnService;

    private static class SingletonHolder {
        private static final BlnAgent INSTANCE = new BlnAgent();
    }

    public static BlnAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public BlnService getBlnService() {
        return blnService;
    }

    private BlnAgent() {
        Retrofit retrofit = BlnApp.getAppComponent().blnApiRetrofit();
        blnService = retrofit.create(BlnService.class);
    }
}
