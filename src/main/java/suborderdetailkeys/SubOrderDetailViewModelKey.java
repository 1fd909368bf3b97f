package suborderdetailkeys;

/**
 * Key of SubOrderDetailViewModel in the Hilt view model map: the view model's class name.
 */
public final class SubOrderDetailViewModelKey {
  private SubOrderDetailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel";
  }
}
