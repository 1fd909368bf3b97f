package historyonlineorderdetailkeys;

/**
 * Key of HistoryOnlineOrderDetailViewModel in the Hilt view model map: the view model's class name.
 */
public final class HistoryOnlineOrderDetailViewModelKey {
  private HistoryOnlineOrderDetailViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel";
  }
}
