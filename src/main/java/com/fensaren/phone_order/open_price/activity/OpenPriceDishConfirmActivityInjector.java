/*
 * The activity component must implement this injection method, which
 * Hilt_OpenPriceDishConfirmActivity.injectActivity calls.
 */
package com.fensaren.phone_order.open_price.activity;

public interface OpenPriceDishConfirmActivityInjector {
  void inject(OpenPriceDishConfirmActivity activity);
}
