/*
 * Contract the component fulfils to inject MainActivity; Hilt_MainActivity casts its component to
 * it.
 */
package com.fensaren.phone_app.main.activity;

public interface MainActivityInjector {
    void injectMainActivity(MainActivity mainActivity);
}
