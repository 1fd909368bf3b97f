package confirmorderkeys;

/**
 * Key of ConfirmOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class ConfirmOrderViewModelKey {
  private ConfirmOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.confirm_order.view_model.ConfirmOrderViewModel";
  }
}
