package transferkeys;

/**
 * Key of OrderTransferViewModel in the Hilt view model map: the view model's class name.
 */
public final class OrderTransferViewModelKey {
  private OrderTransferViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_table.transfer.viewModel.OrderTransferViewModel";
  }
}
