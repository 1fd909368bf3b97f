/*
 * Declares the one call Hilt_AccountDeleteActivity makes to inject an AccountDeleteActivity.
 */
package com.fensaren.phone_manage.manage.activity;

public interface AccountDeleteActivityInjector {
    void injectAccountDeleteActivity(AccountDeleteActivity accountDeleteActivity);
}
