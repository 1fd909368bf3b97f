package com.fensaren.phone_order.ixlero.activity;

public interface ParentOrderDetailActivityInjector {
  /**
   * Called at most once per instance, from injectActivity's guarded branch.
   */
  void inject(ParentOrderDetailActivity activity);
}
