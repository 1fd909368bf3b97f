package bluetoothprinterkeys;

/**
 * Key of AutoPrintViewModel in the Hilt view model map: the view model's class name.
 */
public final class AutoPrintViewModelKey {
  private AutoPrintViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.bluetooth_printer.view_model.AutoPrintViewModel";
  }
}
