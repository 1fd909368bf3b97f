package orderreceiptkeys;

/**
 * Key of OrderReceiptViewModel in the Hilt view model map: the view model's class name.
 */
public final class OrderReceiptViewModelKey {
  private OrderReceiptViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_printer.printer_receipt.order_receipt.view_model.OrderReceiptViewModel";
  }
}
