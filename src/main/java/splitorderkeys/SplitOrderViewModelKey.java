package splitorderkeys;

/**
 * Key of SplitOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class SplitOrderViewModelKey {
  private SplitOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.split_order.view_model.SplitOrderViewModel";
  }
}
