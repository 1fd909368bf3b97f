package checkouthistorykeys;

/**
 * Key of CheckoutHistoryViewModel in the Hilt view model map: the view model's class name.
 */
public final class CheckoutHistoryViewModelKey {
  private CheckoutHistoryViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel";
  }
}
