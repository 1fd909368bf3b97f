/*
 * Declares the one call Hilt_SettingActivity makes to inject a SettingActivity.
 */
package com.fensaren.phone_manage.manage.activity;

public interface SettingActivityInjector {
    void injectSettingActivity(SettingActivity settingActivity);
}
