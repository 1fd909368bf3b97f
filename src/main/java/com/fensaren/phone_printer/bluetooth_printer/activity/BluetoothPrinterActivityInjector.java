/*
 * Hilt_BluetoothPrinterActivity calls inject on its component through this interface, passing
 * itself as BluetoothPrinterActivity.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity;

public interface BluetoothPrinterActivityInjector {
  void inject(BluetoothPrinterActivity activity);
}
