package temporarypricekeys;

/**
 * Key of TemporaryChargeViewModel in the Hilt view model map: the view model's class name.
 */
public final class TemporaryChargeViewModelKey {
  private TemporaryChargeViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel";
  }
}
