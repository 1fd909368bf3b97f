package bluetoothprinterkeys;

/**
 * Key of BluetoothPrinterListViewModel in the Hilt view model map: the view model's class name.
 */
public final class BluetoothPrinterListViewModelKey {
  private BluetoothPrinterListViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.bluetooth_printer.view_model.BluetoothPrinterListViewModel";
  }
}
