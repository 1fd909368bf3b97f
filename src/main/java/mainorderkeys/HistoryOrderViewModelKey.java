package mainorderkeys;

/**
 * Key of HistoryOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class HistoryOrderViewModelKey {
  private HistoryOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.HistoryOrderViewModel";
  }
}
