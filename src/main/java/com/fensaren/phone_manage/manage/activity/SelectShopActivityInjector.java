/*
 * Declares the one call Hilt_SelectShopActivity makes to inject a SelectShopActivity.
 */
package com.fensaren.phone_manage.manage.activity;

public interface SelectShopActivityInjector {
    void injectSelectShopActivity(SelectShopActivity selectShopActivity);
}
