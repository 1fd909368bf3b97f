package openpricekeys;

/**
 * Key of OpenPriceDishConfirmViewModel in the Hilt view model map: the view model's class name.
 */
public final class OpenPriceDishConfirmViewModelKey {
  private OpenPriceDishConfirmViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.open_price.view_model.OpenPriceDishConfirmViewModel";
  }
}
