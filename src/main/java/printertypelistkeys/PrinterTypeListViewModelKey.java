package printertypelistkeys;

/**
 * Key of PrinterTypeListViewModel in the Hilt view model map: the view model's class name.
 */
public final class PrinterTypeListViewModelKey {
  private PrinterTypeListViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.printer_type_list.view_model.PrinterTypeListViewModel";
  }
}
