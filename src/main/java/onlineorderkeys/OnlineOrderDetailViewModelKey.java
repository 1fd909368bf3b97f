package onlineorderkeys;

/**
 * Key of OnlineOrderDetailViewModel in the Hilt view model map: the view model's class name.
 */
public final class OnlineOrderDetailViewModelKey {
  private OnlineOrderDetailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel";
  }
}
