package bluetoothprinterkeys;

/**
 * Key of BluetoothPrinterAutoPrintViewModel in the Hilt view model map: the view model's class name.
 */
public final class BluetoothPrinterAutoPrintViewModelKey {
  private BluetoothPrinterAutoPrintViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterAutoPrintViewModel";
  }
}
