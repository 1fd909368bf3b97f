package mainorderkeys;

/**
 * Key of UnpaidOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class UnpaidOrderViewModelKey {
  private UnpaidOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.UnpaidOrderViewModel";
  }
}
