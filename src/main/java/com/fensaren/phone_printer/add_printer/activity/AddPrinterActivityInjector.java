/*
 * The injection entry point the component provides. Hilt_AddPrinterActivity casts the component to
 * it and calls inject.
 */
package com.fensaren.phone_printer.add_printer.activity;

public interface AddPrinterActivityInjector {
  void inject(AddPrinterActivity activity);
}
