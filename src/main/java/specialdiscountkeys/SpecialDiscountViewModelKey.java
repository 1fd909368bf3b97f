package specialdiscountkeys;

/**
 * Key of SpecialDiscountViewModel in the Hilt view model map: the view model's class name.
 */
public final class SpecialDiscountViewModelKey {
  private SpecialDiscountViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel";
  }
}
