package addprinterkeys;

/**
 * Key of AddPrinterViewModel in the Hilt view model map: the view model's class name.
 */
public final class AddPrinterViewModelKey {
  private AddPrinterViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel";
  }
}
