/*
 * The component is cast to this contract when Hilt_ParentOrderDetailActivity injects its subclass.
 */
package com.fensaren.phone_order.parent_order_detail.activity;

public interface ParentOrderDetailActivityInjector {
  void inject(ParentOrderDetailActivity activity);
}
