/*
 * Declares the single method through which the component injects an AccountActivity.
 */
package com.fensaren.phone_manage.account.activity;

public interface AccountActivityInjector {
  void inject(AccountActivity accountActivity);
}
