/*
 * Dagger module that supplies one shared OkHttpClient and, built on it, the conference API's
 * Retrofit, with Gson for bodies and RxJava for call results.
 */
package com.brivanix.android.model.dependency;

import android.content.Context;

import com.brivanix.android.model.httpagent.BlnService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Module for AppComponent: the HTTP client and the Retrofit of the conference API.
 */
@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    /**
     * Singleton, so every Retrofit taken from this component shares one client and its connection
     * pool.
     */
    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    /**
     * The system property bln.base.url points the API at another server (a test's or a local
     * one); BlnService.BASE_URL stays the default.
     */
    @Provides
    @Singleton
    Retrofit provideBlnApiRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("bln.base.url", BlnService.BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
