/*
 * Lets the activity component inject dependencies into the given activity.
 */
package com.fensaren.phone_common.printer.activity;

public interface KitchenSelectDishPrintActivityInjector {
  void inject(KitchenSelectDishPrintActivity activity);
}
