/*
 * Subclass of the Android Application class that, on creation, saves the application context and
 * builds the Dagger component from an AppModule given that context. Both are held in static fields
 * behind static getters, so both return null until onCreate has run.
 */
package com.brivanix.android;

import android.app.Application;
import android.content.Context;

import com.brivanix.android.model.dependency.AppComponent;
import com.brivanix.android.model.dependency.AppModule;
import com.brivanix.android.model.dependency.DaggerAppComponent;

/**
 * 接管整个APP项目的 「Application」
 */

public class BlnApp extends Application {
    private static final String TAG = BlnApp.class.getSimpleName();

    /**
     * Written only in onCreate; UserInfo reads it on every call to reach its preferences file.
     */
    private static Context APP_CONTEXT;
    private static AppComponent APP_COMPONENT;

    @Override
    public void onCreate() {
        super.onCreate();
        // 保存 Application Context
        APP_CONTEXT = getApplicationContext();
        // Dagger Component
        APP_COMPONENT = DaggerAppComponent.builder()
                .appModule(new AppModule(getApplicationContext()))
                .build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // Method to get Application-level Context
    public static Context getContext() {
        return APP_CONTEXT;
    }

    // Method to get AppComponent
    public static AppComponent getAppComponent(){
        return APP_COMPONENT;
    }
}
