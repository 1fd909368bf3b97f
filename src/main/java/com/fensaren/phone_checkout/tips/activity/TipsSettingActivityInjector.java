/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_checkout.tips.activity;

public interface TipsSettingActivityInjector {
  void inject(TipsSettingActivity activity);
}
