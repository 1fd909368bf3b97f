package placeorderkeys;

/**
 * Key of PlaceOrderViewModel in the Hilt view model map: the view model's class name.
 */
public final class PlaceOrderViewModelKey {
  private PlaceOrderViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel";
  }
}
