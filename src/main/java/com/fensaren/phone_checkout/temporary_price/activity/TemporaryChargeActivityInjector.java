/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_checkout.temporary_price.activity;

public interface TemporaryChargeActivityInjector {
  void inject(TemporaryChargeActivity activity);
}
