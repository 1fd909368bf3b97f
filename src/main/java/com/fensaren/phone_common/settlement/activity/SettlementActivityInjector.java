/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_common.settlement.activity;

public interface SettlementActivityInjector {
  void inject(SettlementActivity activity);
}
