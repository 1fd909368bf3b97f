package mainorderkeys;

/**
 * Key of HistoryOnlineOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class HistoryOnlineOrderViewModelKey {
  private HistoryOnlineOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel";
  }
}
