/*
 * Application subclass that initializes the app engine with the application context when the
 * process starts.
 */
package com.prilatia.activity;

import android.app.Application;

import com.prilatia.window.AppEngine;

public class CAppclication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppEngine.getInstance().init(getApplicationContext());
    }
}
