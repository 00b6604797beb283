/*
 * Dagger component, scoped @Singleton and built from AppModule, that exposes the OkHttp client and
 * the Retrofit instance BlnAgent turns into BlnService.
 */
package com.brivanix.android.model.dependency;

import dagger.Component;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Component for AppModule
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {

    OkHttpClient getOkHttpClient();

    Retrofit blnApiRetrofit();
}
