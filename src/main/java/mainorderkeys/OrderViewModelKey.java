package mainorderkeys;

/**
 * Key of OrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class OrderViewModelKey {
  private OrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.OrderViewModel";
  }
}
