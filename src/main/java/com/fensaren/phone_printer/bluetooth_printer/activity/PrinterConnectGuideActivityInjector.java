/*
 * Hilt_PrinterConnectGuideActivity casts its component to this interface to perform injection.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity;

public interface PrinterConnectGuideActivityInjector {
  void inject(PrinterConnectGuideActivity activity);
}
