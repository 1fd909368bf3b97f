package parentorderdetailkeys;

/**
 * Key of ParentOrderDetailViewModel in the Hilt view model map: the view model's class name.
 */
public final class ParentOrderDetailViewModelKey {
  private ParentOrderDetailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel";
  }
}
