package mainorderkeys;

/**
 * Key of NewOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class NewOrderViewModelKey {
  private NewOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.main_order.view_model.NewOrderViewModel";
  }
}
