/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_checkout.special_discount.activity;

public interface SpecialDiscountActivityInjector {
  void inject(SpecialDiscountActivity activity);
}
