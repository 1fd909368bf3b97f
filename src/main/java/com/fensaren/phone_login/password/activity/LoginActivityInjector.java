/*
 * Declares the single method through which the component injects a LoginActivity.
 */
package com.fensaren.phone_login.password.activity;

public interface LoginActivityInjector {
  void inject(LoginActivity loginActivity);
}
