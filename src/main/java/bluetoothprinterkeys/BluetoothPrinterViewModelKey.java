package bluetoothprinterkeys;

/**
 * Key of BluetoothPrinterViewModel in the Hilt view model map: the view model's class name.
 */
public final class BluetoothPrinterViewModelKey {
  private BluetoothPrinterViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterViewModel";
  }
}
