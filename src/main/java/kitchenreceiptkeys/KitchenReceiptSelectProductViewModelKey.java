package kitchenreceiptkeys;

/**
 * Key of KitchenReceiptSelectProductViewModel in the Hilt view model map: the view model's class name.
 */
public final class KitchenReceiptSelectProductViewModelKey {
  private KitchenReceiptSelectProductViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model.KitchenReceiptSelectProductViewModel";
  }
}
