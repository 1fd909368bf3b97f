/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_checkout.split_order.activity;

public interface SplitOrderActivityInjector {
  void inject(SplitOrderActivity activity);
}
