package crmcouponkeys;

/**
 * Key of CrmVipRedeemViewModel in the Hilt view model map: the view model's class name.
 */
public final class CrmVipRedeemViewModelKey {
  private CrmVipRedeemViewModelKey() {
  }

  public static String provide() {
    return "com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel";
  }
}
