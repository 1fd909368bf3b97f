package kitchenreceiptkeys;

/**
 * Key of KitchenReceiptViewModel in the Hilt view model map: the view model's class name.
 */
public final class KitchenReceiptViewModelKey {
  private KitchenReceiptViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptViewModel";
  }
}
