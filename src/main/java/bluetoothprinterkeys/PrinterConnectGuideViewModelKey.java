package bluetoothprinterkeys;

/**
 * Key of PrinterConnectGuideViewModel in the Hilt view model map: the view model's class name.
 */
public final class PrinterConnectGuideViewModelKey {
  private PrinterConnectGuideViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.bluetooth_printer.view_model.PrinterConnectGuideViewModel";
  }
}
