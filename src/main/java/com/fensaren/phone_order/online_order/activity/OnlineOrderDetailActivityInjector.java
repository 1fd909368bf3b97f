/*
 * The activity component must implement this injection target, because
 * Hilt_OnlineOrderDetailActivity casts the component to it.
 */
package com.fensaren.phone_order.online_order.activity;

public interface OnlineOrderDetailActivityInjector {
  void inject(OnlineOrderDetailActivity activity);
}
