/*
 * Contract the component fulfils to inject SplashActivity; Hilt_SplashActivity casts its component
 * to it.
 */
package com.fensaren.phone_app.splash.activity;

public interface SplashActivityInjector {
    void injectSplashActivity(SplashActivity splashActivity);
}
