/*
 * Hilt_SubOrderDetailActivity casts its component to this interface before injecting
 * SubOrderDetailActivity.
 */
package com.fensaren.phone_order.sub_order_detail.activity;

public interface SubOrderDetailActivityInjector {
  void inject(SubOrderDetailActivity activity);
}
