/*
 * The component must implement this for Hilt_PlaceOrderActivity to inject PlaceOrderActivity.
 */
package com.fensaren.phone_order.place_order.activity;

public interface PlaceOrderActivityInjector {
  void inject(PlaceOrderActivity activity);
}
