/*
 * Declares the single method through which the component injects a PinLoginActivity.
 */
package com.fensaren.phone_login.pin.activity;

public interface PinLoginActivityInjector {
  void inject(PinLoginActivity pinLoginActivity);
}
