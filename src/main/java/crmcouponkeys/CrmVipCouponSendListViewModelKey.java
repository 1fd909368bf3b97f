package crmcouponkeys;

/**
 * Key of CrmVipCouponSendListViewModel in the Hilt view model map: the view model's class name.
 */
public final class CrmVipCouponSendListViewModelKey {
  private CrmVipCouponSendListViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel";
  }
}
