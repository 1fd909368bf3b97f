package mainorderkeys;

/**
 * Key of HistoryInStoreOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class HistoryInStoreOrderViewModelKey {
  private HistoryInStoreOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.HistoryInStoreOrderViewModel";
  }
}
