package checkoutkeys;

/**
 * Key of CheckoutViewModel in the Hilt view model map: the view model's class name.
 */
public final class CheckoutViewModelKey {
  private CheckoutViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel";
  }
}
